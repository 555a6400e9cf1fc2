package galvovo.result;

public interface IResultDataCallback {
	/**
	 * 数据传递回调，调用该函数之前会进行结果是否完整的判断，所以不需要上一层应用来判断。
	 * @param Data 回调数据
	 * @param dwLen 数据大小
	 */
	void resultCallback(byte[] Data, int dwLen);
}
