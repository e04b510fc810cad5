// Stand-in for the account server's HTTP library (com.libhttp): the server's list of a device's
// visitors; each entry names a visitor and when it was added.
package com.libhttp.entity;

import java.io.Serializable;

public class GetGuestListResult {
    public static class GuestListBean implements Serializable {
        private final String guestID;
        private final String createTime;

        public GuestListBean(String guestID, String createTime) {
            this.guestID = guestID;
            this.createTime = createTime;
        }

        public String getGuestID() {
            return guestID;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
