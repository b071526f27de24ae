-- Schema of main.db (version 34): the tables the DAOs read and write. DBHelper runs it when it
-- creates the database; every statement may run again on an existing database.

-- Cases and appointments (PatientCaseDaoLocal, AppointmentDaoLocal)
CREATE TABLE IF NOT EXISTS PatientHistoryData (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    Uuid TEXT,
    advancedProjects TEXT,
    age TEXT,
    ageUnit INTEGER,
    aiServer INTEGER,
    applyDepartment TEXT,
    applyDepartmentId TEXT,
    applyDoctor TEXT,
    bedNo TEXT,
    birthdate TEXT,
    bloodPressure TEXT,
    bpUnit INTEGER,
    checkCaseLeadType INTEGER,
    checkCaseWorkMode INTEGER,
    checkDepartment TEXT,
    checkDepartmentId TEXT,
    checkLeadType INTEGER,
    checkNo TEXT,
    checkTechnician TEXT,
    checkTime INTEGER,
    checkWorkMode INTEGER,
    createTime INTEGER,
    criticalLevel TEXT,
    criticalLevelText TEXT,
    criticalValueDesc TEXT,
    customPatientInfo0 TEXT,
    customPatientInfo1 TEXT,
    customPatientInfo2 TEXT,
    customPatientInfo3 TEXT,
    customPatientInfo4 TEXT,
    customPatientInfo5 TEXT,
    customPatientInfo6 TEXT,
    customPatientInfo7 TEXT,
    customPatientInfo8 TEXT,
    customPatientInfo9 TEXT,
    dataPacemaker INTEGER,
    demoMode INTEGER,
    diagnoseContent TEXT,
    diagnosticMode INTEGER,
    diagnosticState INTEGER,
    dicom_uploadState INTEGER,
    doctorAdviceNo TEXT,
    drugTestHeartJson TEXT,
    drugTestPoints TEXT,
    ecgDataPath TEXT,
    ecgDataResultPath TEXT,
    emailInfo TEXT,
    firstName TEXT,
    ftp_uploadState INTEGER,
    gainArray0 TEXT,
    gainArray1 TEXT,
    height TEXT,
    historyDescribed TEXT,
    hwUnit INTEGER,
    idMakeType INTEGER,
    idNumber TEXT,
    inPatientNo TEXT,
    injectionPos TEXT,
    instituteId TEXT,
    isHis INTEGER,
    isUrgent INTEGER,
    lastName TEXT,
    leadExtendEnum INTEGER,
    leadRhythm1 INTEGER,
    leadRhythm2 INTEGER,
    leadRhythm3 INTEGER,
    leadShowStyle INTEGER,
    leadoffstate TEXT,
    medicalRecordNo TEXT,
    middleName TEXT,
    nowUseMedicine TEXT,
    officeId TEXT,
    otherContent TEXT,
    outPatientNo TEXT,
    pacemaker INTEGER,
    patientFrom TEXT,
    patientId TEXT,
    patientName TEXT,
    physicalNumber TEXT,
    race TEXT,
    registerNo TEXT,
    reportSection TEXT,
    serialNumber TEXT,
    serialNumberCreateType INTEGER,
    sex TEXT,
    unReadStateReportRemote INTEGER,
    uploadId TEXT,
    uploadState INTEGER,
    userID TEXT,
    userSign TEXT,
    weight TEXT
);

-- Dictionary entries of the patient form (PatientDictionaryLocalImpl)
CREATE TABLE IF NOT EXISTS PatientDictionary (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    createTime INTEGER,
    userID TEXT,
    dictionaryType INTEGER,
    content TEXT
);

-- Doctors' signature images (SignatureDaoLocal)
CREATE TABLE IF NOT EXISTS Signature (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    userId TEXT,
    fileName TEXT
);

-- Operation log (LogDataManager)
CREATE TABLE IF NOT EXISTS Log (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    createTime INTEGER,
    userID TEXT,
    uploadStatus INTEGER,
    logType INTEGER,
    logContent TEXT
);

-- User-defined diagnoses (DiagnosisCustomLocalDao)
CREATE TABLE IF NOT EXISTS DiagnosisCustom (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    title TEXT,
    level TEXT,
    minnesotaCode TEXT,
    createTime INTEGER,
    userID TEXT
);
