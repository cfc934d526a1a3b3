/*
 * Constants shared by the chat UI: network-type codes, how many messages to load per history page
 * or as the last message, message selection modes keyed by setting id, user id or CSID, and
 * picture directory strings.
 */
package cn.xiaoneng.uiutils;

public class XNUIData {

	/**
	 * NETTYPE_NULL is zero, while the two real network types each use a single distinct bit, 0x01
	 * and 0x02.
	 */
	public static final int NETTYPE_NULL = 0;
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_MOBILE = 0x02;

	/**
	 * 查看消息历史记录时，一次的消息条数
	 */
	public static final int MSG_LOAD_NUM_LIMIT = 20;
	public static final int LAST_MSG_LIMIT = 1;
	public static final int MSG_SELECT_MODE_SETTINGID = 0;
	public static final int MSG_SELECT_MODE_USERID = 1;
	public static final int MSG_SELECT_MODE_CSID = 2;

	/**
	 * All four picture directory constants hold the same string.
	 */
	public static final String DIR_PICTRUE_FROM_CAMERA_SOURCE = "http://trail.chatvendor.example:443/offlinemsg";
	public static final String DIR_PICTRUE_FROM_CAMERA_COMPRESSED = "http://trail.chatvendor.example:443/offlinemsg";
	public static final String DIR_PICTRUE_FROM_NET_SOURCE = "http://trail.chatvendor.example:443/offlinemsg";
	public static final String DIR_PICTRUE_FROM_NET_THOMB = "http://trail.chatvendor.example:443/offlinemsg";

}
