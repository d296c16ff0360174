/*
 * Generic callback handing over data of type T together with a heading string and a position.
 */
package com.veldania.listener;

public interface FeaturedRecommendationListner<T> {
    void loadPersonalizeBlock(T data, String heading, int position);
}
