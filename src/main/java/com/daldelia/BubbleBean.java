/*
 * Holds one bubble's reward amount and the drawable it shows, built through a Builder whose values
 * the private constructor copies in.
 */
package com.daldelia;

import android.support.annotation.DrawableRes;

public class BubbleBean {

    private int reward;
    /**
     * The constructor overwrites this default, so a Builder that never calls setBgRes yields 0,
     * not this drawable.
     */
    private int bgRes = R.drawable.bublle_anim_1;

    private BubbleBean(Builder builder) {
        this.setReward(builder.reward);
        this.setBgRes(builder.bgRes);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getBgRes() {
        return bgRes;
    }

    public void setBgRes(@DrawableRes int bgRes) {
        this.bgRes = bgRes;
    }


    public static final class Builder {
        private int reward;
        private int bgRes;

        private Builder() {
        }

        public Builder setReward(int reward) {
            this.reward = reward;
            return this;
        }

        public Builder setBgRes(int bgRes) {
            this.bgRes = bgRes;
            return this;
        }

        public BubbleBean build() {
            return new BubbleBean(this);
        }
    }
}
