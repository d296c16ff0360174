/*
 * Renders each ConversationVO as a row in the recent chats list, reusing recycled row views
 * through a tagged ViewHolder. Each row shows a coloured circle with the business name's first
 * letter, a title whose form depends on the conversation direction, the timestamp, an unread
 * counter and a preview of the last message chosen by its message type. The circle colour is
 * picked from a fixed palette by the initial's character code, so every conversation whose name
 * starts with the same letter gets the same colour.
 */
package com.veldania.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelor.sdk.pojo.ConversationVO;
import com.soldelor.sdk.pojo.Product;
import com.veldania.R;
import com.veldania.utils.Utils;

import java.util.List;
import java.util.Locale;

public class ConversationAdapter extends ArrayAdapter<ConversationVO> {
    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    public class ViewHolder {
        ViewHolder(View vi) {
            profilePic = (TextView) vi.findViewById(R.id.profilePic);
            contact_name = (TextView) vi.findViewById(R.id.contact_name);
            recevied_icon = (ImageView) vi.findViewById(R.id.recevied_icon);
            delivered_icon = (ImageView) vi.findViewById(R.id.delivered_icon);
            sent_icon = (ImageView) vi.findViewById(R.id.sent_icon);
            waiting_icon = (ImageView) vi.findViewById(R.id.waiting_icon);
            msgTypeIcon = (ImageView) vi.findViewById(R.id.msgTypeIcon);
            last_msg = (TextView) vi.findViewById(R.id.last_msg);
            statusIcon = (ImageView) vi.findViewById(R.id.statusIcon);
            date = (TextView) vi.findViewById(R.id.date);
            counter = (TextView) vi.findViewById(R.id.counter);
            biz_name = (TextView) vi.findViewById(R.id.biz_name);
        }

        ImageView statusIcon;
        ImageView msgTypeIcon;
        ImageView delivered_icon;
        ImageView recevied_icon;
        ImageView sent_icon;
        ImageView waiting_icon;
        TextView contact_name;
        TextView profilePic;
        TextView last_msg;
        TextView date;
        TextView counter;
        TextView biz_name;
    }

    /**
     * Shared by every getView call and reassigned on each bind; it only refers to the holder of
     * the row currently being filled.
     */
    ViewHolder holder;

    public ConversationAdapter(Context ctx, int res, List<ConversationVO> obj) {
        super(ctx, res, obj);
        ctxt = ctx;
        chatList = obj;
        inflater = (LayoutInflater) ctxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    Context ctxt;
    LayoutInflater inflater;
    List<ConversationVO> chatList;
    int count = -1;

    /**
     * Thirteen colour resources; getColor indexes this array with the initial's char code modulo
     * its length, so any character maps to a valid entry.
     */
    int colorArr[] = { R.color.clr_dark_green, R.color.clr_violet, R.color.Red, R.color.blue, R.color.green,
            R.color.teal_color, R.color.orange, R.color.clr_yellow, R.color.clr_navy, R.color.clr_pomegranate,
            R.color.clr_purple, R.color.clr_brown, R.color.clr_midnight_blue };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ConversationVO vo = getItem(position);

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // holder stored as the tag; a recycled row keeps its old text wherever the code below does
        // not overwrite it.
        if (vi == null) {
            vi = inflater.inflate(R.layout.recent_chat, null);
            holder = new ViewHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        holder.date.setText(vo.gettStamp());
        holder.counter.setText("" + vo.getCount() + "");
        Utils.setFont(ctxt, holder.date, 4);

        String direction = vo.getDirection();

        // Direction "1" titles the row with the business name alone and hides biz_name; any other
        // value, including null, goes to the branch that adds the end user's name.
        if (direction != null && direction.equals("1")) {

            try {
                String bName=vo.getBizName();
                if (vo.getBizName() != null) {
                	
                    holder.contact_name.setText(Utils.getTitleCase(bName));
                }

                if (bName != null) {
                    // Skipped when bName is null, which leaves the initial from the recycled row.
                    holder.profilePic.setText(Character.toString(bName.toUpperCase(Locale.US).charAt(0)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.biz_name.setVisibility(View.GONE);
        } else {
            // Builds the title as bizName + "( " + endUserName + " )" when an end-user name
            // exists, else the business name alone, then title-cases it. An exception anywhere in
            // this block is only printed, leaving whatever the recycled row already showed for the
            // parts not yet set.
            try {
                String endUserName = vo.getEndUserName();
                if (vo.getEndUserName() != null) {
                    holder.contact_name.setText(Utils.getTitleCase(vo.getBizName()+"( "+endUserName+" )"));
                    
                }else{
                    holder.contact_name.setText(Utils.getTitleCase(vo.getBizName()));
                }
                holder.profilePic.setText(Character.toString(vo.getBizName().toUpperCase(Locale.US).charAt(0)));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The cast requires the profile circle's background to be a GradientDrawable, which is
        // recoloured per row; e.g. initial 'A' is char 65, 65 % 13 = 0, giving clr_dark_green,
        // while 'B' gives 1, clr_violet.
        GradientDrawable gd = (GradientDrawable) holder.profilePic.getBackground();
        int c = getColor((holder.profilePic.getText().toString().charAt(0)));
        gd.setColor(c);
        Utils.setFont(ctxt, holder.contact_name, 1);
        // The counter is shown only for a positive count; zero or a negative value hides it.
        if (vo.getCount() > 0) {
            holder.counter.setVisibility(View.VISIBLE);
        } else {
            holder.counter.setVisibility(View.GONE);
        }
        String lastMsg = vo.getLastMsg();
        // Message type codes are "1" text, "2" image and "3" product. For text, a null last
        // message leaves the recycled row's preview in place; a type code outside these three
        // changes neither the preview nor the icon.
        if ("1".equals(vo.getMsgType())) {// this is text
            if (lastMsg != null) {
                holder.last_msg.setText(lastMsg);
            }
            holder.msgTypeIcon.setVisibility(View.GONE);
        } else if ("2".equals(vo.getMsgType())) {// image
            holder.msgTypeIcon.setVisibility(View.VISIBLE);
            holder.msgTypeIcon.setImageDrawable(ctxt.getResources().getDrawable(R.drawable.camera));
            holder.last_msg.setText("Image");
        } else if ("3".equals(vo.getMsgType())) {// product
            Product pd = vo.getPd();
            holder.last_msg.setText(pd.getProduct_name());
        }
        Utils.setFont(ctxt, holder.last_msg, 4);

        return vi;
    }

    /**
     * Maps a character to a palette colour through its UTF-16 code modulo the palette size,
     * returning a resolved colour int rather than a resource id.
     */
    private int getColor(char name) {
        return ctxt.getResources().getColor(colorArr[name % colorArr.length]);

    }
}
