/*
 * Defines the command codes, and matching string names, that the transport layer uses when it
 * passes results up to upper-layer callbacks. Connection commands use 30000–30003 and event
 * commands use 30100–30111. Each int code is declared directly above its string name. Nothing here
 * converts between the two, so any mapping between code and name must be kept in step by hand.
 */
package galvovo.result;

/**
 * Transport 服务器输出的结果到上层回调函数的指令字定义
 */
public class HxSdkResultCmd {
     //----------------------------  连接指令  -----------------------------//
     public static final int HXSDK_RESULT_CMD_CONNECT_DEV = 30000; //连接设备
     /**
      * The string form sits beside its code, so a new command needs both a unique number in its
      * block and a unique name.
      */
     public static final String HXSDK_RESULT_CMD_CONNECT_DEV_STR = "connDev"; //连接设备字符串
     public static final int HXSDK_RESULT_CMD_DISCONNECT_DEV = 30001; //断开设备
     public static final String HXSDK_RESULT_CMD_DISCONNECT_DEV_STR = "disconnDev";
     public static final int HXSDK_RESULT_CMD_KEEPALIV = 30002; //心跳包
     public static final String HXSDK_RESULT_CMD_KEEPALIV_STR = "keepalive"; //心跳包字符串
     public static final int HXSDK_RESULT_CMD_SET_TIME = 30003; //设置时间
     public static final String HXSDK_RESULT_CMD_SET_TIME_STR = "setTime"; //设置时间字符串
     
     //----------------------------  事件指令  -----------------------------//
     public static final int HXSDK_RESULT_CMD_LPRRESULT = 30100; //识别结果事件
     public static final String HXSDK_RESULT_CMD_LPRRESULT_STR = "lprResult"; //识别结果字符串
     /**
      * Each event source takes three consecutive codes, in the order data, register, unregister;
      * for example, GPIO uses 30103 for incoming data, 30104 to register and 30105 to unregister.
      */
     public static final int HXSDK_RESULT_CMD_REG_LPRRESULT_EVENT = 30101; //注册识别结果事件
     public static final String HXSDK_RESULT_CMD_REG_LPRRESULT_EVENT_STR = "regLprResultEvent";
     public static final int HXSDK_RESULT_CMD_UNREG_LPRRESULT_EVENT = 30102; //反注册识别结果事件
     public static final String HXSDK_RESULT_CMD_UNREG_LPRRESULT_EVENT_STR = "unregLprResultEvent";
     
     public static final int HXSDK_RESULT_CMD_RECV_GPIO_DATA = 30103; //接收IO接口过来的数据
     public static final String HXSDK_RESULT_CMD_RECV_GPIO_DATA_STR = "recvGpioData";
     public static final int HXSDK_RESULT_CMD_REG_GPIO_EVENT = 30104; //注册IO接口事件
     public static final String HXSDK_RESULT_CMD_REG_GPIO_EVENT_STR = "regGpioEvent";
     public static final int HXSDK_RESULT_CMD_UNREG_GPIO_EVENT = 30105; //反注册IO接口事件
     public static final String HXSDK_RESULT_CMD_UNREG_GPIO_EVENT_STR = "unregGpioEvent";
     
     public static final int HXSDK_RESULT_CMD_RECV_RS485_DATA = 30106; //接收RS485数据事件
     public static final String HXSDK_RESULT_CMD_RECV_RS485_DATA_STR = "recvRS485Data";
     public static final int HXSDK_RESULT_CMD_REG_RS485_EVENT = 30107; //注册RS485接口事件
     public static final String HXSDK_RESULT_CMD_REG_RS485_EVENT_STR = "regRS485Event";
     public static final int HXSDK_RESULT_CMD_UNREG_RS485_EVENT = 30108; //反注册RS485接口事件
     public static final String HXSDK_RESULT_CMD_UNREG_RS485_EVENT_STR = "unregRS485Event";
     
     /**
      * The info-report triple ends the event block at 30111, so another event source that follows
      * the same pattern would start at 30112.
      */
     public static final int HXSDK_RESULT_CMD_RECV_INFO_REPORT_DATA = 30109; //接收上报信息事件
     public static final String HXSDK_RESULT_CMD_RECV_INFO_REPORT_DATA_STR = "recvInfoReportData";
     public static final int HXSDK_RESULT_CMD_REG_INFO_REPORT_EVENT = 30110; //注册上报信息事件
     public static final String HXSDK_RESULT_CMD_REG_INFO_REPORT_EVENT_STR = "regInfoReportEvent";
     public static final int HXSDK_RESULT_CMD_UNREG_INFO_REPORT_EVENT = 30111; //反注册上报信息事件
     public static final String HXSDK_RESULT_CMD_UNREG_INFO_REPORT_EVENT_STR = "unregInfoReportEvent";
}
