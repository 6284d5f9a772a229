package com.melleria.numr.scanreceipt;

/**
 * One chat thread or message (calls 49 and 51), filled by Global.getChatItem. MsgDate keeps the
 * server text ("EEE MMM dd hh:mm:ss Z yyyy"); the strings are never null.
 */
public class ChatItem {

    public String ThreadId = "";
    public String SenderUserId = "";
    public String SenderName = "";
    public String SenderProfilePictureUrl = "";
    public String ReceiverUserId = "";
    public String ReceiverName = "";
    public String ReceiverProfilePictureUrl = "";
    public String Subject = "";
    public String Message = "";
    public String MsgDate = "";
    /** "inactive" when the client of the thread was deactivated. */
    public String isActive = "";
    public boolean isReaded;
}
