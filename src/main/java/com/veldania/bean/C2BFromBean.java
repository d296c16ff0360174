/*
 * Plain holder for one form option: its label, type, nested questions, answer key and current
 * selection.
 */
package com.veldania.bean;

import java.util.List;

public class C2BFromBean {

    public String label;
    public String optionType;
    public List<QuestionForm> qusestionsList;
    public String answerKey;
    public boolean isSelected;
    public String selectedValue;
}
