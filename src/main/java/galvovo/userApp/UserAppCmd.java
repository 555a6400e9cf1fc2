/*
 * Lists the numeric command codes for the smart LED display app. Connection commands use
 * 50000–50002 and screen commands use 50050–50061.
 */
package galvovo.userApp;

/**
 * 智能展示LED的命令集
 */
class UserAppCmd {
	 /**
	  * Holds the same identify value as the SDK's common mask, which both ends send as the first
	  * field. The two copies must change together or the peers will not recognise each other.
	  */
	 public static int HXSDK_IDENTIFY_MASK = 1522186938;
	
	 public static int HXSDK_USERAPP_CMD_CONNECT_DEV  = 50000; //连接设备
	 public static int HXSDK_USERAPP_CMD_DISCONNECT_DEV  = 50001; //断开设备
	 public static int HXSDK_USERAPP_CMD_KEEPALIVE = 50002; //心跳包
	 
	 
	 /**
	  * Screen commands start a separate block at 50050, leaving a gap after the connection codes.
	  */
	 public static int HXSDK_USERAPP_CMD_SET_LCD_CTRLMODE = 50050; //设置显示屏控制模式
	 public static int HXSDK_USERAPP_CMD_SET_LCD_BKLIGHT = 50051;  //设置显示屏亮度
	 public static int HXSDK_USERAPP_CMD_SET_LCD_SPLIT_SCREEN = 50052; //设置显示屏分屏
	 public static int HXSDK_USERAPP_CMD_SET_LCD_TEXT_OSD = 50053; //设置LED显示信息
	 public static int HXSDK_USERAPP_CMD_SET_LCD_PLATE_OSD = 50054; //设置显示车牌
	 public static int HXSDK_USERAPP_CMD_CLEAR_LCD_OSD = 50055; //清空OSD信息
	 public static int HXSDK_USERAPP_CMD_SET_LCD_PARAM = 50056; //设置显示屏参数
	 public static int HXSDK_USERAPP_CMD_CLEAR_ADVERT_PIC = 50057; //清除广告图片
	 public static int HXSDK_USERAPP_CMD_SHOW_LCD_QRCODE_PIC = 50058; //显示二维码图片
	 public static int HXSDK_USERAPP_CMD_UPLOAD_ADVERT_PIC = 50059; //上传广告图片
	 public static int HXSDK_USERAPP_CMD_ENABLE_ADVERT_PIC_PLAY = 50060;  //是否使能广告图片播放
	 public static int HXSDK_USERAPP_CMD_LCD_SHOW_INFO = 50061;  //显示标准电梯屏（屏幕上面显示信息，下面显示视频）
	 
	 
}
