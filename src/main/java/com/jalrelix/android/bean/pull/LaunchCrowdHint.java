/*
 * Read-only reply for starting a crowdfund: a guide with a title and a description, plus two
 * integer caps, one for the project target and one for a reward's money, each 0 or null when the
 * data leaves it out.
 */
package com.jalrelix.android.bean.pull;

/**
 * 发起众筹的提示文字与金额上限。
 */
public class LaunchCrowdHint {
    private Guide guide;
    private int project_max_target;
    private int payoff_max_money;

    public Guide getGuide() {
        return guide;
    }

    public int getProject_max_target() {
        return project_max_target;
    }

    public int getPayoff_max_money() {
        return payoff_max_money;
    }

    public static class Guide {
        private String title;
        private String desc;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }
    }
}
