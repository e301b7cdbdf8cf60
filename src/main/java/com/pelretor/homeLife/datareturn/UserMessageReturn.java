/*
 * A Return that also carries a list of UserMessage records, exposed read-only through one getter.
 */
package com.pelretor.homeLife.datareturn;

import com.pelretor.homeLife.data.UserMessage;

import java.util.List;

public class UserMessageReturn extends Return {

    private List<UserMessage> userMessageList;

    public List<UserMessage> getUserMessageList() {
        return userMessageList;
    }
}
