package com.lorlaro.model.user;

/**
 * Detail of sendSMS: present when the code was sent. The code goes to the phone only; the server
 * checks what the user types.
 */
public class UserGetMsgBeanDetail {
}
