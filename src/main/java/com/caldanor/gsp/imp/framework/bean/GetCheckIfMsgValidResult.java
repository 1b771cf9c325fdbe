/*
 * Maps a numeric response string to validity, where "1" means invalid and any other number means
 * valid.
 */
package com.caldanor.gsp.imp.framework.bean;

public class GetCheckIfMsgValidResult {

    private boolean isValid = false;

    public GetCheckIfMsgValidResult(String response) {

        int flag = Integer.valueOf(response);
        if (flag == 1) {
            isValid = false;
        } else {
            isValid = true;
        }

    }

    public boolean getIsValid() {
        return isValid;
    }
}
