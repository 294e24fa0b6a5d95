/*
 * Holds banner settings as two nested beans, a stage entry and a match-info entry, each with an
 * image and a jump target, and decodes the stage status into which of three stages are present.
 * The three have-methods read stage.status directly and return false whenever stage is null.
 */
package com.zenlemex.chatapp.friends.model;

public class BannerConfigBean {

    private StageBean stage;

    private MatchInfoBean matchInfo;

    /**
     * A status of 0 enables none of the stages; the have-methods below treat values 1 to 7 like a
     * combination of flags 1, 2 and 4.
     */
    public static class StageBean {
        /**
         * status : 0
         * imgUrl :
         * jumpUrl :
         */

        private int status;
        private String imgUrl;
        private String jumpUrl;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }
    }

    public static class MatchInfoBean {
        /**
         * canMatchNum : 0
         * imgUrl :
         * jumpUrl :
         */

        private int canMatchNum;
        private String imgUrl;
        private String jumpUrl;

        public int getCanMatchNum() {
            return canMatchNum;
        }

        public void setCanMatchNum(int canMatchNum) {
            this.canMatchNum = canMatchNum;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }
    }

    public StageBean getStage() {
        return stage;
    }

    public void setStage(StageBean stage) {
        this.stage = stage;
    }

    public MatchInfoBean getMatchInfo() {
        return matchInfo;
    }

    public void setMatchInfo(MatchInfoBean matchInfo) {
        this.matchInfo = matchInfo;
    }
    //是否有一阶段
    public boolean haveOne() {
        return stage!= null && (stage.status == 1 || stage.status == 3 || stage.status == 7 || stage.status == 5);
    }
    //是否有二阶段
    public boolean haveTwo() {
        return stage!= null && (stage.status == 2 || stage.status == 3 || stage.status == 7 || stage.status == 6);
    }
    //是否有三阶段
    public boolean haveThree() {
        // Any status outside 1 to 7, for example 8 or a negative value, makes all three checks
        // return false.
        return stage!= null && (stage.status == 4 || stage.status == 6 || stage.status == 7 || stage.status == 5);
    }

}
