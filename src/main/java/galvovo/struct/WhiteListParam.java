/*
 * Groups the switches that control plate-list matching. These cover white, black and temporary
 * list modes, exact-or-similar matching for the white and black lists, Chinese-character handling,
 * a count of tolerated differing characters, and several vehicle-category modes. Every field is a
 * plain int with a getter and setter and no range check, so the caller must keep to the 0/1
 * meanings given in the field notes.
 */
package galvovo.struct;

public class WhiteListParam {
	private int nWhiteListMode = 0;		//白名单模式 0-关闭 1-开启
	private int nWhiteListMatch = 0;	//白名单匹配模式 0-完全匹配 1-相似匹配
	private int nBlackListMode = 0;		//黑名单模式 0-关闭 1-开启
	private int nBlackListMatch = 0;	//黑名单匹配模式 0-完全匹配 1-相似匹配
	private int nTempListMode = 0;		//临时名单模式 0-关闭 1-开启
	private int ignoreHZ_flag = 0;		//识别结果中不需要过滤掉中文字符 0-关闭 1-开启
	/**
	 * Per its own note, this applies to similar matching (match mode 1) for both lists; the
	 * default of 0 tolerates no differing characters.
	 */
	private int allow_unmatch_chars_cnt = 0;	//白名单与黑名单相似匹配允许的不同字符数量
	/**
	 * This is the only field that defaults to 1, so a fresh object selects the newer list format
	 * unless it is set to 0.
	 */
	private int new_version = 1;		//原来android平台使用的是旧版本白名单，新增字段用于兼容旧版
	private int Jing_mode = 0;			//警车白名单是否开启
	private int Army_mode = 0;			//军车模式是否开启
	private int NewEnergy_mode = 0;		//新能源车模式是否开启
	private int EmergencyMode = 0;
	private int Antifake_mode = 0;
	
	/**
	 * Accessor names keep the field prefixes as they stand (getnWhiteListMode, getJing_mode), so
	 * anything that maps properties by getter name sees those exact spellings.
	 */
	public int getnWhiteListMode() {
		return nWhiteListMode;
	}
	public void setnWhiteListMode(int nWhiteListMode) {
		this.nWhiteListMode = nWhiteListMode;
	}
	public int getnWhiteListMatch() {
		return nWhiteListMatch;
	}
	public void setnWhiteListMatch(int nWhiteListMatch) {
		this.nWhiteListMatch = nWhiteListMatch;
	}
	public int getnBlackListMode() {
		return nBlackListMode;
	}
	public void setnBlackListMode(int nBlackListMode) {
		this.nBlackListMode = nBlackListMode;
	}
	public int getnBlackListMatch() {
		return nBlackListMatch;
	}
	public void setnBlackListMatch(int nBlackListMatch) {
		this.nBlackListMatch = nBlackListMatch;
	}
	public int getnTempListMode() {
		return nTempListMode;
	}
	public void setnTempListMode(int nTempListMode) {
		this.nTempListMode = nTempListMode;
	}
	public int getIgnoreHZ_flag() {
		return ignoreHZ_flag;
	}
	public void setIgnoreHZ_flag(int ignoreHZ_flag) {
		this.ignoreHZ_flag = ignoreHZ_flag;
	}
	public int getAllow_unmatch_chars_cnt() {
		return allow_unmatch_chars_cnt;
	}
	public void setAllow_unmatch_chars_cnt(int allow_unmatch_chars_cnt) {
		this.allow_unmatch_chars_cnt = allow_unmatch_chars_cnt;
	}
	public int getNew_version() {
		return new_version;
	}
	public void setNew_version(int new_version) {
		this.new_version = new_version;
	}
	public int getJing_mode() {
		return Jing_mode;
	}
	public void setJing_mode(int jing_mode) {
		Jing_mode = jing_mode;
	}
	public int getArmy_mode() {
		return Army_mode;
	}
	public void setArmy_mode(int army_mode) {
		Army_mode = army_mode;
	}
	public int getNewEnergy_mode() {
		return NewEnergy_mode;
	}
	public void setNewEnergy_mode(int newEnergy_mode) {
		NewEnergy_mode = newEnergy_mode;
	}
	public int getEmergencyMode() {
		return EmergencyMode;
	}
	public void setEmergencyMode(int emergencyMode) {
		EmergencyMode = emergencyMode;
	}
	public int getAntifake_mode() {
		return Antifake_mode;
	}
	public void setAntifake_mode(int antifake_mode) {
		Antifake_mode = antifake_mode;
	}
}
