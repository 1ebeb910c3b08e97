package com.veltanix.android.domain;

/**
 * 排班实体
 */
public class Worktime {
	
	/**
	 * Public mutable fields with no checks. Callers read and write them directly.
	 */
	public int day;
	/**
	 * Per the constructor docs: 0 means no schedule, 1 morning, 2 afternoon.
	 */
	public int type;
	
	public String yuhao;        //    是否可用 '0/1'
	public String bcmc;         //    班次名称  
	public String pbid;         //     'w','a'等
	public String jzrq;         //    就诊日期  '2014-01-09'
	public String bzksdm;       //    病情科室  '1100'
	public String ysdm;         //    排版医生代码
	public String bzksmc;       //    病情科室名称
	public String ysmc;         //    排版医生名称
	public String ynbm;         //    科室代码
	public String yymc;         //    医院名称
	public String ztbz;         //    状态
	public String hospid;        //    机构代码
	public String ynlsh;        //    号源流水号
	public String bcbm;         //    班次标志
	
	/**
	 * 
	 * @param day         天
	 * @param type        上下午标志 0z表示没有排版 上午为1 下午为2
	 * @param yuhao       是否可用 '0/1'
	 * @param bcmc        班次名称
	 * @param pbid        'w','a'等
	 * @param jzrq        就诊日期 '2014-01-09'
	 * @param bzksdm      病情科室 '1100'
	 * @param ysdm        排版医生代码
	 * @param bzksmc      病情科室名称
	 * @param ysmc        排版医生名称
	 * @param ynbm        科室代码
	 * @param yymc        医院名称
	 * @param ztbz        状态
	 * @param hospid      机构代码
	 * @param ynlsh       号源流水号
	 * @param bcbm        班次标志
	 */
	public Worktime(int day, int type, String yuhao, String bcmc, String pbid, 
			        String jzrq, String bzksdm, String ysdm,String bzksmc, 
			        String ysmc, String ynbm, String yymc, String ztbz, 
			        String hospid, String ynlsh, String bcbm) {
		// Every field is assigned as passed, with no validation or defaults.
		super();
		this.day = day;
		this.type = type;
		this.yuhao = yuhao;
		this.bcmc = bcmc;
		this.pbid = pbid;
		this.jzrq = jzrq;
		this.bzksdm = bzksdm;
		this.ysdm = ysdm;
		this.bzksmc = bzksmc;
		this.ysmc = ysmc;
		this.ynbm = ynbm;
		this.yymc = yymc;
		this.ztbz = ztbz;
		this.hospid = hospid;
		this.ynlsh = ynlsh;
		this.bcbm = bcbm;
	}
	
}
