package galvovo.common;

public class HxSdk {
	//指令交互服务端口
	public static final int HXSDK_TCP_SERVER_PORT = 9117;
	//数据交互服务端口
    public static final int HXSDK_UDP_SERVER_PORT = 9118;
    //标识，用于两端互相识别连接的有效性，收发指令时将此标识作为第一个字段，和待发送的数据拼接到一起发送
    public static final int HXSDK_IDENTIFY_MASK = 1522186938;
    
    //当命令类型为 请求/响应 类型时有一个结果值考虑请阅 HxSdkResultCode.java 文件
    public static final int HXSDK_CMD_TYPE_REQUEST    = 1;	//请求
    public static final int HXSDK_CMD_TYPE_RESPONSE   = 2;	//响应
    //此两种类型的数据使用 Transport 服务发送，流程控制交给 transport 服务，收到数据后即交给本地应用的处理回调函数，此回调不会接收到 
    //TYPE_REPORT、 TYPE_NOTIFY 的数据，需要单独使用回调函数；此类型对整个系统的数据流有较大冲击，不可随意使用。
    
    public static final int HXSDK_CMD_TYPE_QUERY      = 3;	//查询
    public static final int HXSDK_CMD_TYPE_REPORT     = 4;	//上报
    public static final int HXSDK_CMD_TYPE_NOTIFY     = 5;	//通知，单向下发
    public static final int HXSDK_CMD_TYPE_INDICATE   = 6;	//提示，单向下发

    //------------消息的分包状态
    public static final int HXSDK_PKT_SEQ_END_MASK        = 1;	//包序为尾包
    public static final int HXSDK_PKT_SEQ_START_MASK      = 2;  //包序为头包
    public static final int HXSDK_PKT_SEQ_MIDDLE_MASK     = 4;  //包序为中间包
    public static final int HXSDK_PKT_SEQ_START_END_MASK  = 3;  //单包，无需进一步校验
    
   
}
