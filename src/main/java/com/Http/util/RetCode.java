package com.Http.util;

/**
 * Result codes are plain int constants, so any int can arrive, including values not listed here.
 * The numbers are not contiguous: 8 and 38 to 43 are unused. The rest fall into bands: 1 to 44 for
 * general, account, password and examination codes; 101 to 135 for database setup, sync, backup
 * and devices; 201 to 205 for transfer; 300 and 301 for charging; and 602 on its own. Not every
 * non-zero code is a failure; InitDBSuccess (103) reports a database already initialised.
 * UserNotExist (11) and PwdIncorrect (12) carry the same message, so only the number tells them
 * apart. A new code must take a number not already used here. Two names with one value could not
 * be told apart by comparison, and a switch with both as labels will not build.
 */
public interface RetCode {
    /**  Success=0 */
    public int Success=0;
    /**  Failured=1 */
    public int Failured=1;
    /**  更改密码已经过期，需要再申请=2 */
    public int ChangePasswordOverTime=2;
    /**  更改密码已经操作，已经设置了新密码=3 */
    public int ChangePasswordHasBeenOperated=3;
    /**  密码不符合密码校验规则=4 */
    public int PasswordNotMatchPwdRegex=4;
    /**  字段值未输入=5*/
    public int FieldRequired=5;
    /**  数字签名校验失败=6*/
    public int SignatureCheckError=6;
    /**  请求API接口错误=7*/
    public int RequestApiError=7;
    /**  用户已禁用=9*/
    public int UserDisabled=9;
    /**  用户已锁定=10*/
    public int UserLocked=10;
    /**  用户名不存在或密码输入错误=11*/
    public int UserNotExist=11;
    /**  用户名不存在或密码输入错误=12*/
    public int PwdIncorrect=12;
    /**  您的登录状态已失效，请重新登录!=13*/
    public int SessionExpired=13;
    /**  当前登录账号未开放采图功能权限==14*/
    public int NoPermission=14;
    //RetCode = 15  当前申请权限失败
    public int CheckoutFail=15;
    //RetCode = 16  该检查已被其他用户申请权限
    /** 该检查已被其他用户申请权限 */
    public int AlreadyCheckout=16;
    //RetCode = 17  你还没有申请检查权限不能进行诊断
    /** 你还没有申请检查权限不能进行诊断 */
    public int YouNotDiagnose=17;
    //RetCode = 18  你还没有申请检查权限不能结束检查
    /**  你还没有申请检查权限不能结束检查 */
    public int YouNotCheckout=18;
    //RetCode = 19  任务未进行检查采图无法结束检查 
    /**  任务未进行检查采图无法结束检查 */
    public int ECGNotDiagnosing=19;
    //RetCode = 20  任务不存在 
    /**   任务不存在  */
    public int NotTask=20;
    //RetCode = 21  任务未进行检查上传的不是报告采图或根本没有生成可疑点采图
    /** 任务未进行检查上传的不是报告采图或根本没有生成可疑点采图 */
    public int NotEcgTest=21;
    //RetCode = 22  未上传报告，不能结束检查
    /** 未上传报告，不能结束检查 */
    public int NotUploadAnalysised=22;
    //RetCode = 23  该检查流水号已被诊断
    /** 该检查流水号已被诊断 */
    public int ECGAlreadyDiagnosed=23;
    //RetCode = 24  申请超时
    /**  申请超时  */
    public int UpdateTimeOut=24;
    //RetCode = 25  无权查看所选患者或患者不存在
    /**  无权查看所选患者或患者不存在 */
    public int NoPatient=25;
    //RetCode = 26  {0}不能删除，因为使用了{1}
    /**  {0}不能删除，因为使用了{1} */
    public int CannotDelete=26;
    //RetCode = 27  已有任务存在
    /**  已有任务存在 */
    public int ExistTask=27;
    //RetCode = 28  任务超时
    /**  任务超时 */
    public int TaskTimeOut=28;
    //RetCode = 29  更改密码处理失败
    /** 更改密码处理失败 */
    public int ChangePasswordFailured=29;
    //RetCode = 30  管理员不能删除
    /**  管理员不能删除 */
    public int AdminCannotDelete=30;
    //RetCode = 31  无法找到xml数据
    /**  无法找到xml数据 */
    public int NotFindXmlData=31;
    //RetCode = 32  废除失败
    /**  废除失败 */
    public int CannotAbolish=32;
    //RetCode = 33  未进行用药记录的录入
    /**  未进行用药记录的录入 */
    public int NoMedicalHistory=33;
    //RetCode = 34  该检查已被收费
    /**  该检查已被收费 */
    public int HasChargedEcgTest=34;
    //RetCode = 35  该操作员不存在
    /**  该操作员不存在 */
    public int NoUserOfficeInfo=35;
    //RetCode = 36  用户密码过期或临时账号关闭
    /** 用户密码过期或临时账号关闭 */
    public int UserPwdExpired=36;
    //RetCode = 37  波形数量错误
    /**  波形数量错误 */
    public int QRSBeatNumError=37;
    //RetCode = 44  无效的患者基本信息
    /**  无效的患者基本信息 */
    public int NoPatientInfoError=44;
    /**  您当前是匿名用户登录，不允许该操作=101 */
    public int Anonymity=101;
    /**  当前帐号已经是管理员帐号，请使用普通帐号执行同步或备份该医院 =102 */
    public int Admin=102;
    /**  数据库已经初始化好 =103 */
    public int InitDBSuccess=103;
    /**  初始化数据库时的操作用户名在数据库里找不到=104 */
    public int NotExistUser=104;
    /**  初始化数据库时无指定设备信息=105 */
    public int NotExistDevice=105;
    /**  执行数据库初始化出现异常=106 */
    public int CannotInitDB=106;
    /**  程序配置目录检查出现异常=107 */
    public int AppsettingDirException=107;
    /**  数据库已存在=108 */
    public int DbExistException=108;
    /**  sql_script目录不存在=109 */
    public int SqlScriptNotExist=109;
    /**  系统默认参数设置时出现异常=110 */
    public int SystemSetingExcetion=110;
    /**  两次输入不一致=111 */
    public int DontMatchVerfication=111;
    ////维护计划删除异常=112 */
    public int DeviceMatainceDeleteException=112;
    ////任务计划删除异常=113 */
    public int DeviceTaskDeleteException=113;
    ////找回密码获取随机密码异常=114"; */
    public int FindQuestionExcetion=114;
    ////找回密码获取密码问题异常=115"; */
    public int NoQuestionModelInRecord=115;
    /**  密码找回请求已经超时=116 */
    public int FindPasswordOverTime=116;
    /**  更新密码请求已经超时=117 */
    public int UpdatePasswordHasOptered=117;
    /**  该帐号已在同步的管理服务器上存在=118 */
    public int UserhasExisted=118;
    /**  该机构的两个服务器均在同步的管理服务器上存在=119 */
    public int BothDSNotExist=119;
    /**  从BackOffice访问患者超时或者连接异常=120 */
    public int  BackOfficeConnectionException=120 ;
    /**  从分析结果网站下载Report失败超时或者网络错误或未知=121 */
    public int  AnlysisResultConnectionException=121 ;
    /**  打包或解包操作异常=122 */
    public int  BackupOrRestoreException=122 ;
    /**  执行打包或解包操作异常=123 */
    public int  BackupOperationException=123 ;
    /**  从BackOffice获取ECG_ID列表异常=124 */
    public int  GetBackOfficePathListException=124 ;
    /**  从分析网站获取ECG_ID列表异常=125 */
    public int  GetAnalysisResultPathListException=125 ;
    /**  从数据目录获取ECG_ID列表异常=126 */
    public int  GetEcgDataPathListException=126 ;
    /**  终止异常连接=127 */
    public int  SqlKillException=127 ;
    /**  关闭接收检查的服务器导致从检查服务器获取检查信息异常=128 */
    public int  ECGDataPathException=128;
    /**  执行打包操作异常=129 */
    public int  ZipFileException=129;
    /**  对备份或从同步的服务器上拿下来的检查文件进行解包时的异常=130 */
    public int  UnzipFileException=130;
    /**  备份打包，同步，上传时对检查和任务关联时出现的问题=131 */
    public int  UserConnectToTaskException=131;
    /**  机构名称重复=132 */
    public int  OfficeNameHasExists=132;
    /**  机构名称重复=133 */
    public int  InstituteNameHasExists=133;
    /**  数据库中没有与所给taskid匹配的检查异常=134 */
    public int  NoECGTestForTaskId=134;
    /**  没有连接设备异常=135 */
    public int  NoDeviceException=135;


    /**  TaskID没有取得=201 */
    public int  ECGTestListSearchParamError=201;
    /**  该检查状态不是可传送状态=202 */
    public int  ECGTestTransferStatusError=202;
    /**  该账号已被用户传输时选择=203 */
    public int  ECGTestTransferIsTransferError=203;
    /**  该检查没有当前用户=204 */
    public int  ECGTestTransferNoCurrentUserError=204;
    /**  您取消了检查传送流程=205 */
    public int  ECGTestTransferCancelError=205;
    /**   15 已封装PASSPORT但未收费=300 */
    public int  CostInsufficient=300;
    /**  该Dicom检查的病人在his中没有准确的信息,收费失败=301 */
    public int  NoHisInfo=301;

	/**  无须更新，源与目录相同=602 */
	public int  NoNeedUpdate=602;
}
