/*
 * Gathers the inputs and outputs of one ECG analysis around a native routine from the GlasgowEcg
 * library, which is loaded once when the class initialises. The constructor allocates every
 * container at its fixed capacity. Either LoadFromGriAsc overload then copies patient, control,
 * ECG, recording, pacer and per-lead sample data from a GriAsc record into those containers.
 * Analyse calls the native jGriAnalysed and keeps its return code in LibAnalysisStatus. On success
 * it unpacks the measurement matrix; on failure it swaps in a single fallback statement tuple.
 * Statement text is then resolved through the Android Context, and SaveResults, the print methods
 * and checkValue read or adjust the filled structures afterwards.
 */
package com.garmevex.gri;

import android.content.Context;
import android.util.Log;

/////////////////////////////////////////////////////////////////////////////////////////////////
//
//                                          GarmeVex
//
/////////////////////////////////////////////////////////////////////////////////////////////////

public class GarmeVex 
{
  // When a GRI function cannot execute one or more error flags are returned
  static final int E_GRI_OK              = 0;           // no errors
  
  /**
   * Codes 1 to 3 all collapse to GRIERR_PROC_INIT in simplifyAnalysisStatus, so callers of that
   * method cannot tell them apart; getAnalysisStatus still returns the exact value.
   */
  static final int E_PROC_BADPARAM       = 1;           // some parameters are not valid
  static final int E_PROC_MEMINIT        = 2;           // error initializing memory manager
  static final int E_PROC_LOADECG        = 3;           // error initializing or retrieving ecg matrix structure
  /**
   * Reported on its own as GRIERR_PROC_JAVAFIELD by simplifyAnalysisStatus rather than grouped
   * with the other processing codes.
   */
  static final int E_PROC_JAVAFIELD      = 4;
  static final int E_QRSFND_NOQRS        = 1101;        // no qrs found
  /**
   * Codes 1301 to 1303 are all reported as GRIERR_ANLYS_WAVETYPING by simplifyAnalysisStatus.
   */
  static final int E_WAVTYP_ALIGN        = 1301;
  
  static final int E_WAVTYP_MAXCLASS     = 1302;

  static final int E_WAVTYP_ALIGN_WIDE   = 1303;

  /**
   * Shares GRIERR_ANLYS_NO_QRS with E_QRSFND_NOQRS, while E_AVERAG_MODE below is reported as
   * invalid measurements instead.
   */
  static final int E_AVERAG_NOQRS        = 1401;
  static final int E_AVERAG_MODE         = 1402;

  /**
   * Every EXIT_ code, 10 through 17, maps to GRIERR_ANLYS_MEAS_INVALID in simplifyAnalysisStatus;
   * their values do not overlap the E_ codes, so one switch can handle both families.
   */
  static final int EXIT_LEAD_PLACE       = 10;
  static final int EXIT_CMPLX_CALIBRATION = 11;
  static final int EXIT_ECG_CALIBRATION  = 12;
  static final int EXIT_LEAD_AVAIL       = 13;
  static final int EXIT_WAV_LEAD_AVAIL   = 15;
     
  // The codes from EXIT_LOW_QRS_COUNT to EXIT_ZERO_DURATION indicate that the computed measurements are probably invalid
  static final int EXIT_LOW_QRS_COUNT    = 14;
     
  static final int EXIT_HIGH_QRS_COUNT   = 16;
  static final int EXIT_ZERO_DURATION    = 17;


  // Other Constants
  public static final short GRI_UNDEFINED   = -32768;      // Used in measurement matrix array declaration to signal unassigned values
  static final short GRI_UNDEFINED_2        = 0;         // Used in measurement matrix array declaration to signal unassigned values

  /**
   * Sets the length of ecgLeads; a lead count read from input that is above this value would index
   * past the array in the load loops.
   */
  static final short GRI_MAX_ECG_LEADS      = 15;
  static final short GRI_ECG_SAMPLES        = 5000;      // Number of ECG samples in the input lead data
  /**
   * Passed with GRI_ECG_SAMPLES to each EcgLead constructor as its second buffer size.
   */
  static final short GRI_COMPLEX_SAMPLES    = 600;
  /**
   * Sizes both Statement_array_name and the StatementTuples store, so the two have the same
   * length.
   */
  static final short GRI_MAX_TUPLES         = 50;
  static final short GRI_MAX_QRS            = 50;        // Maximum number of QRS complexes used in analysis
  /**
   * Passed to PacemakerInfo at construction as its capacity.
   */
  static final short GRI_MAX_PACER_SPIKES   = 100;       // Maximum number of pacer spike identified in the ECG

  /**
   * Kept only so that Analyse can look up statement text resources through getStatementText.
   */
  private Context appContext;

  // Instance fields
  String ResultsDir;
  /**
   * Raw status returned by the last native analysis; it starts at E_GRI_OK, so before Analyse runs
   * getAnalysisStatus reports success.
   */
  long   LibAnalysisStatus;
  
  // These are the major components of the GRI class
  PatientInfo       patientInfo;         // ID, first name, lastname, gender, age, race
  ControlInfo       controlInfo;         // Instructive part of the input data
  EcgInfo           ecgInfo;             // Second part of ecg data provided by the user
  RecordingInfo     recordingInfo;       // Date/time, drug class and intence, clinical classification
  PacemakerInfo     pacerInfo;

  /**
   * Always 15 entries, all created in the constructor; loading fills only the first NumberOfLeads
   * of them and leaves the rest as constructed.
   */
  EcgLead[]     ecgLeads;
  EcgDataFileName EcgDataFiles;
  /**
   * Receives the resolved statement text after each Analyse call, one slot per possible tuple.
   */
  public String[]               Statement_array_name;
   
  // These are the major components of the output (ECG Report) data structure
  MeasMatrix        measMatrix;
  StatementTuples   statementTuples;
  SerialData        serialData;
  SpatialVelocity   spatialVelocity;
  BeatInfo          beatInfo;

  private static final String TAG = "MyActivity-GarmeVex"; 
 
  /**
   * Allocates every container once at full capacity, so loading only fills existing objects;
   * nothing here is sized from the input.
   */
  public GarmeVex(Context context) 
  {
    int LeadCount;
    appContext = context;      // Context is used to get the String resources 
    ResultsDir = "./";
    LibAnalysisStatus = E_GRI_OK;
    controlInfo       = new ControlInfo();
    patientInfo       = new PatientInfo();
    ecgInfo           = new EcgInfo();
    recordingInfo     = new RecordingInfo();
    pacerInfo         = new PacemakerInfo(GRI_MAX_PACER_SPIKES);
    ecgLeads          = new EcgLead[GRI_MAX_ECG_LEADS];
    // The cast to short in the update leaves the counter unchanged, since it never exceeds 15.
    for (LeadCount=0; LeadCount<GRI_MAX_ECG_LEADS; LeadCount++, LeadCount=(short)LeadCount)
    {
      ecgLeads[LeadCount] = new EcgLead(GRI_ECG_SAMPLES, GRI_COMPLEX_SAMPLES);
    }
    Statement_array_name = new String[GRI_MAX_TUPLES];
    measMatrix        = new MeasMatrix();
    statementTuples   = new StatementTuples(GRI_MAX_TUPLES);
    serialData        = new SerialData();
    spatialVelocity   = new SpatialVelocity();
    beatInfo          = new BeatInfo();
  }

  /**
   * Runs once when the class is first initialised; if the GlasgowEcg library cannot be found,
   * System.loadLibrary throws UnsatisfiedLinkError, and jGriAnalysed has no implementation without
   * it.
   */
  static
  {
    System.loadLibrary("GlasgowEcg");
  }

  /**
   * Resolves a string resource name to its id in the app's own package; Android's getIdentifier
   * returns 0 when no such name exists.
   */
  public static int getStringIdentifier(Context context, String name) 
  {
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }
  
  /**
   * Same lookup for resources of type array; a missing name also yields 0.
   */
  public static int getStringArrayIdentifier(Context context, String name) 
  {
    return context.getResources().getIdentifier(name, "array", context.getPackageName());
  }

  /**
   * Copies an already parsed record into this instance and always returns true. It performs no
   * validation, so a lead count above GRI_MAX_ECG_LEADS, or a lead config shorter than that count,
   * raises an index exception in the loop.
   */
  public boolean LoadFromGriAsc(GriAsc griData)
  {
    int          LeadCount;
    GriLeadId[] leadConfig = griData.getLeadConfig();
    
    controlInfo.setBradycardiaLimit(griData.getBradycardiaLimit());
    controlInfo.setTachycardiaLimit(griData.getTachycardiaLimit());
    // Must be set before the lead loop, which asks controlInfo whether each lead is available.
    controlInfo.setLeadAvailability(griData.getLeadAvailability());
    controlInfo.setQTcFormula(griData.getQTcFormula());
    pacerInfo.addPacers(griData.getPacers());
    patientInfo.setId(griData.getId());
    patientInfo.setFirstName(griData.getFirstName());
    patientInfo.setLastName(griData.getLastName());
    patientInfo.setRace(griData.getRace());
    patientInfo.setGender(griData.getGender());
    patientInfo.setBirthDate(griData.getDateOfBirth());

    ecgInfo.setEcgSamplingFrequency(griData.getSamplingFrequency());
    // The lead loop passes isPaediatricElectrodePlacement to the availability check, so
    // positioning has to be stored before it.
    ecgInfo.setElectrodePositioning(griData.getElectrodePositioning());
    ecgInfo.setLSBPerMV(griData.getLSBPerMV());
    ecgInfo.setMainsFilterToApply(griData.getMainsFilterFrequency());
    ecgInfo.setNumberOfLeads(griData.getNumberOfLeads());
    ecgInfo.setEcgSamplesPerLead(griData.getSamplesPerLead());
    ecgInfo.setLeadConfig(griData.getLeadConfig());
  
    recordingInfo.SetAgeDays(griData.getAgeDays());
    recordingInfo.SetRecordingDate(griData.getDateOfRecording());
    recordingInfo.SetRecordingTime(griData.getRecordingTime());
    recordingInfo.SetDrugs(griData.getDrug(0),griData.getDrug(1));
    recordingInfo.SetClinicalClassification(griData.getClinicalClassification(0), griData.getClinicalClassification(1));
      
    // Only the recorded leads are touched; each is marked recorded, not derived and not noisy
    // before its availability is decided.
    for (LeadCount=0; LeadCount<griData.getNumberOfLeads(); LeadCount++, LeadCount=(short)LeadCount)
    {
      ecgLeads[LeadCount].setIntLeadData(griData.getLeadData(LeadCount));
      ecgLeads[LeadCount].setLeadId(leadConfig[LeadCount]);
      ecgLeads[LeadCount].setRecorded();
      ecgLeads[LeadCount].setNotDerived();
      ecgLeads[LeadCount].setNotNoisy();
      
      if ( controlInfo.isLeadAvailable(ecgLeads[LeadCount].getLeadId(), ecgInfo.isPaediatricElectrodePlacement()) )
        ecgLeads[LeadCount].setAvailable();
      else
        ecgLeads[LeadCount].setUnavailable();

      // Tags the matching measurement slot with the same lead id, so results at index n refer to
      // input lead n.
      measMatrix.leadMeas[LeadCount].setLeadId(leadConfig[LeadCount]);
    }
    return true;
  }
  
  
  /**
   * Reads the named file into a new GriAsc, then does the same copying as the overload above; the
   * two bodies are duplicated, so a change to one must be mirrored in the other. Returns the
   * parsed record for further use by the caller.
   */
  public GriAsc LoadFromGriAsc(String GriSourceFileName)
  {
    int          LeadCount;
    GriAsc       griData = new GriAsc();
    
    griData.LoadFromFile(GriSourceFileName);
    GriLeadId[] leadConfig = griData.getLeadConfig();

    controlInfo.setBradycardiaLimit(griData.getBradycardiaLimit());
    controlInfo.setTachycardiaLimit(griData.getTachycardiaLimit());
    controlInfo.setLeadAvailability(griData.getLeadAvailability());
    controlInfo.setQTcFormula(griData.getQTcFormula());
    pacerInfo.addPacers(griData.getPacers());
    patientInfo.setId(griData.getId());
    patientInfo.setFirstName(griData.getFirstName());
    patientInfo.setLastName(griData.getLastName());
    patientInfo.setRace(griData.getRace());
    patientInfo.setGender(griData.getGender());
    patientInfo.setBirthDate(griData.getDateOfBirth());

    ecgInfo.setEcgSamplingFrequency(griData.getSamplingFrequency());
    ecgInfo.setElectrodePositioning(griData.getElectrodePositioning());
    ecgInfo.setLSBPerMV(griData.getLSBPerMV());
    ecgInfo.setMainsFilterToApply(griData.getMainsFilterFrequency());
    ecgInfo.setNumberOfLeads(griData.getNumberOfLeads());
    ecgInfo.setEcgSamplesPerLead(griData.getSamplesPerLead());
    ecgInfo.setLeadConfig(griData.getLeadConfig());
  
    recordingInfo.SetAgeDays(griData.getAgeDays());
    recordingInfo.SetRecordingDate(griData.getDateOfRecording());
    recordingInfo.SetRecordingTime(griData.getRecordingTime());
    recordingInfo.SetDrugs(griData.getDrug(0),griData.getDrug(1));
    recordingInfo.SetClinicalClassification(griData.getClinicalClassification(0), griData.getClinicalClassification(1));
      
    for (LeadCount=0; LeadCount<griData.getNumberOfLeads(); LeadCount++, LeadCount=(short)LeadCount)
    {
      ecgLeads[LeadCount].setIntLeadData(griData.getLeadData(LeadCount));
      ecgLeads[LeadCount].setLeadId(leadConfig[LeadCount]);
      ecgLeads[LeadCount].setRecorded();
      ecgLeads[LeadCount].setNotDerived();
      ecgLeads[LeadCount].setNotNoisy();
      
      if ( controlInfo.isLeadAvailable(ecgLeads[LeadCount].getLeadId(), ecgInfo.isPaediatricElectrodePlacement()) )
        ecgLeads[LeadCount].setAvailable();
      else
        ecgLeads[LeadCount].setUnavailable();

      measMatrix.leadMeas[LeadCount].setLeadId(leadConfig[LeadCount]);
    }
    return griData;
  }

  
  /**
   * Exact native code, unlike simplifyAnalysisStatus, which folds it into categories.
   */
  public long getAnalysisStatus()
  {
    return LibAnalysisStatus;
  }
  

  /**
   * Folds the raw code into an AnalysisStatus category: for example 1302 gives
   * GRIERR_ANLYS_WAVETYPING, 14 gives GRIERR_ANLYS_MEAS_INVALID and 2 gives GRIERR_PROC_INIT.
   */
  public AnalysisStatus simplifyAnalysisStatus()
  {
    switch ((int)LibAnalysisStatus)
    {
      case E_GRI_OK :
        return AnalysisStatus.GRIERR_OK;
      case E_WAVTYP_ALIGN :
      case E_WAVTYP_MAXCLASS :
      case E_WAVTYP_ALIGN_WIDE :
        return AnalysisStatus.GRIERR_ANLYS_WAVETYPING;
      case E_QRSFND_NOQRS :
      case E_AVERAG_NOQRS :
        return AnalysisStatus.GRIERR_ANLYS_NO_QRS;
      case E_AVERAG_MODE :
      case EXIT_LEAD_AVAIL :
      case EXIT_WAV_LEAD_AVAIL :
        return AnalysisStatus.GRIERR_ANLYS_MEAS_INVALID;
      case EXIT_LEAD_PLACE :
      case EXIT_ECG_CALIBRATION :
      case EXIT_CMPLX_CALIBRATION :
      case EXIT_LOW_QRS_COUNT :
      case EXIT_HIGH_QRS_COUNT :
      case EXIT_ZERO_DURATION :
        return AnalysisStatus.GRIERR_ANLYS_MEAS_INVALID;
      case E_PROC_BADPARAM :
      case E_PROC_MEMINIT :
      case E_PROC_LOADECG :
        return AnalysisStatus.GRIERR_PROC_INIT;
      case E_PROC_JAVAFIELD :
        return AnalysisStatus.GRIERR_PROC_JAVAFIELD;
    }
    // Any code outside the listed constants, such as 5 or 1500, ends here.
    return AnalysisStatus.GRIERR_ANLYS_UNDEFINED;
  }
  
  
  /**
   * Meant to run after a load. The native status decides which branch runs, and the statement text
   * is refreshed on both paths, so Statement_array_name matches the tuples left in place.
   */
  public AnalysisStatus Analyse()
  {
    LibAnalysisStatus = jGriAnalysed();
    if (LibAnalysisStatus != E_GRI_OK)
    {
      // On any nonzero code, earlier tuples are discarded and exactly one fixed tuple is stored,
      // so no stale interpretation from a previous run remains.
      statementTuples.clearTuples();
      statementTuples.addTuple((short)13, (short)1, 3);
    }
    else
    {
      // Unpacking happens only on success, in this order: global measurements, then per-lead
      // measurements using the paediatric placement flag, then vector measurements.
      measMatrix.ScalarMeasToGlobalMeas();
      measMatrix.ScalarMeasToLeadMeas(ecgInfo.isPaediatricElectrodePlacement());
      measMatrix.VectorToVectMeas();
    }
    statementTuples.getStatementText(appContext, Statement_array_name);
    return simplifyAnalysisStatus();
  }


  /**
   * Value stored by the last load; before any load it is whatever EcgInfo starts with.
   */
  public short getNumberOfLeads()
  {
    return ecgInfo.NumberOfLeads;
  }


  /**
   * Implemented in the GlasgowEcg library loaded by the static block; Analyse stores its return
   * value in LibAnalysisStatus.
   */
  public native long jGriAnalysed();


  /**
   * Writes five text outputs named by the argument, which is used instead of the field of the same
   * name.
   */
  public void SaveResults(EcgDataFileName EcgDataFiles)
  {
    Log.d(TAG, "Saving results to file...");
    GriBuildInfo buildInfo = new GriBuildInfo();
    buildInfo.getBuildInfo();
    // Scalar data is written for all 15 lead slots, whereas the printed report two calls later is
    // limited to NumberOfLeads.
    measMatrix.saveScalarToTextFile(EcgDataFiles.getMatrixFileName(), GRI_MAX_ECG_LEADS);
    measMatrix.saveVectorToTextFile(EcgDataFiles.getVectorMatrixFileName());
    measMatrix.printToTextFile(EcgDataFiles.getEcgReportFileName(), controlInfo, ecgInfo.NumberOfLeads);
    statementTuples.saveTuplesToTextFile(EcgDataFiles.getTuplesFileName());
    statementTuples.printStatementsToTextFile(EcgDataFiles.getInterpFileName());
  }
  
  
  public void SaveEcgReport(String timeStamp)
  {
  }
  
  
  /**
   * Logs every input structure, then integer samples for the loaded leads only, since slots past
   * NumberOfLeads hold no input.
   */
  public void printInputContent()
  {
    int LeadCount;
    Log.d(TAG,"###########################");
    Log.d(TAG,"#    GarmeVex - Input   #");
    Log.d(TAG,"###########################");
    patientInfo.printContent();
    controlInfo.printContent();
    ecgInfo.printContent();
    recordingInfo.printContent();
    pacerInfo.printContent();
    Log.d(TAG,"IntegerLeads");
    Log.d(TAG,"============");
    for (LeadCount=0; LeadCount<ecgInfo.NumberOfLeads; LeadCount++, LeadCount=(short)LeadCount)
      ecgLeads[LeadCount].printIntegerLead();
    Log.d(TAG, "###########################");
  }
  
  
  /**
   * Logs results in a fixed order: per-lead content, serial and spatial velocity data, tuples with
   * their text, representative beats, baseline-corrected leads and per-lead measurements, with
   * each lead loop bounded by NumberOfLeads.
   */
  public void printResultsContent()
  {
    int LeadCount;
    Log.d(TAG,"###########################");
    Log.d(TAG,"#   GarmeVex - Results  #");
    Log.d(TAG,"###########################");
    
    Log.d(TAG,"EcgLeads");
    Log.d(TAG,"========");
    for (LeadCount=0; LeadCount<ecgInfo.NumberOfLeads; LeadCount++, LeadCount=(short)LeadCount)
      ecgLeads[LeadCount].printContent();
      
    serialData.printContent();
    spatialVelocity.printContent();
    
    statementTuples.printContent();
    statementTuples.printInterpText();
 
    Log.d(TAG,"RepresentativeBeats");
    Log.d(TAG,"===================");
    for (LeadCount=0; LeadCount<ecgInfo.NumberOfLeads; LeadCount++, LeadCount=(short)LeadCount)
      ecgLeads[LeadCount].printRepresentativeBeat();
      
    Log.d(TAG,"BaselineCorrectedLeads");
    Log.d(TAG,"======================");
    for (LeadCount=0; LeadCount<ecgInfo.NumberOfLeads; LeadCount++, LeadCount=(short)LeadCount)
      ecgLeads[LeadCount].printBaselineCorrectedLead();
      
    Log.d(TAG,"LeadMeas");
    Log.d(TAG,"======================");
    for (LeadCount=0; LeadCount<ecgInfo.NumberOfLeads; LeadCount++, LeadCount=(short)LeadCount)
      measMatrix.leadMeas[LeadCount].printContent();

    Log.d(TAG, "###########################");
  }

  
  /**
   * Replaces every GRI_UNDEFINED global and per-lead measurement on the given object with 0, in
   * place; for example a heart rate of -32768 becomes 0, while 72 is kept. Afterwards 0 and
   * undefined can no longer be told apart.
   */
  public static void checkValue(GarmeVex Ecg)
  {
    GlobalMeas globalMeas = Ecg.measMatrix.globalMeas;
    int leadCount;
    
    if (globalMeas.getQrsFrontalAxis()==GRI_UNDEFINED) globalMeas.setQrsFrontalAxis((short)0);
    if (globalMeas.getPFrontalAxis()==GRI_UNDEFINED) globalMeas.setPFrontalAxis((short)0);
    if (globalMeas.getSTFrontalAxis()==GRI_UNDEFINED) globalMeas.setSTFrontalAxis((short)0);
    if (globalMeas.getTFrontalAxis()==GRI_UNDEFINED) globalMeas.setTFrontalAxis((short)0);
    if (globalMeas.getQrsPsdoVec48SpatVel()==GRI_UNDEFINED) globalMeas.setQrsPsdoVec48SpatVel((short)0);
    if (globalMeas.getQrsPsdoVec58SpatVel()==GRI_UNDEFINED) globalMeas.setQrsPsdoVec58SpatVel((short)0);
    if (globalMeas.getQrsPsdoVec68SpatVel()==GRI_UNDEFINED) globalMeas.setQrsPsdoVec68SpatVel((short)0);
    if (globalMeas.getQrsPsdoVec78SpatVel()==GRI_UNDEFINED) globalMeas.setQrsPsdoVec78SpatVel((short)0);
    if (globalMeas.getQrsPsdoVecMaxAmpl()==GRI_UNDEFINED) globalMeas.setQrsPsdoVecMaxAmpl((short)0);
    if (globalMeas.getOverallPOnset()==GRI_UNDEFINED) globalMeas.setOverallPOnset((short)0);
    if (globalMeas.getOverallPTermination()==GRI_UNDEFINED) globalMeas.setOverallPTermination((short)0);
    if (globalMeas.getOverallQrsOnset()==GRI_UNDEFINED) globalMeas.setOverallQrsOnset((short)0);
    if (globalMeas.getOverallQrsTermination()==GRI_UNDEFINED) globalMeas.setOverallQrsTermination((short)0);
    if (globalMeas.getOverallTOnset()==GRI_UNDEFINED) globalMeas.setOverallTOnset((short)0);
    if (globalMeas.getOverallTTermination()==GRI_UNDEFINED) globalMeas.setOverallTTermination((short)0);
    if (globalMeas.getHeartRateVariability()==GRI_UNDEFINED) globalMeas.setHeartRateVariability((short)0);
    if (globalMeas.getStdDevNormRRIntervals()==GRI_UNDEFINED) globalMeas.setStdDevNormRRIntervals((short)0);
    if (globalMeas.getLVHscore()==GRI_UNDEFINED) globalMeas.setLVHscore((short)0);
    if (globalMeas.getLVstrain()==GRI_UNDEFINED) globalMeas.setLVstrain((short)0);
    if (globalMeas.getOverallPDuration()==GRI_UNDEFINED) globalMeas.setOverallPDuration((short)0);
    if (globalMeas.getOverallQrsDuration()==GRI_UNDEFINED) globalMeas.setOverallQrsDuration((short)0);
    if (globalMeas.getOverallSTDuration()==GRI_UNDEFINED) globalMeas.setOverallSTDuration((short)0);
    if (globalMeas.getOverallTDuration()==GRI_UNDEFINED) globalMeas.setOverallTDuration((short)0);
    if (globalMeas.getRmaxaVR()==GRI_UNDEFINED) globalMeas.setRmaxaVR((short)0);
    if (globalMeas.getRmaxaVL()==GRI_UNDEFINED) globalMeas.setRmaxaVL((short)0);
    if (globalMeas.getOverallPRInterval()==GRI_UNDEFINED) globalMeas.setOverallPRInterval((short)0);
    if (globalMeas.getOverallQTInterval()==GRI_UNDEFINED) globalMeas.setOverallQTInterval((short)0);
    if (globalMeas.getHeartRate()==GRI_UNDEFINED) globalMeas.setHeartRate((short)0);
    if (globalMeas.getPTerminalForceInV1()==GRI_UNDEFINED) globalMeas.setPTerminalForceInV1((short)0);
    if (globalMeas.getQTDispersion()==GRI_UNDEFINED) globalMeas.setQTDispersion((short)0);
    if (globalMeas.getQTc()==GRI_UNDEFINED) globalMeas.setQTc((short)0);
    if (globalMeas.getFlags()==GRI_UNDEFINED) globalMeas.setFlags((short)0);
    if (globalMeas.getQTcHodge()==GRI_UNDEFINED) globalMeas.setQTcHodge((short)0);
    if (globalMeas.getQTcBazett()==GRI_UNDEFINED) globalMeas.setQTcBazett((short)0);
    if (globalMeas.getQTcFridericia()==GRI_UNDEFINED) globalMeas.setQTcFridericia((short)0);
    if (globalMeas.getQTcFramingham()==GRI_UNDEFINED) globalMeas.setQTcFramingham((short)0);
    if (globalMeas.getSinusRate()==GRI_UNDEFINED) globalMeas.setSinusRate((short)0);
    if (globalMeas.getSinusAverageRR()==GRI_UNDEFINED) globalMeas.setSinusAverageRR((short)0);
    if (globalMeas.getVentRate()==GRI_UNDEFINED) globalMeas.setVentRate((short)0);
    if (globalMeas.getVentAverageRR()==GRI_UNDEFINED) globalMeas.setVentAverageRR((short)0);
            
    LeadMeas[] leadMeas = Ecg.measMatrix.leadMeas;
    // Walks the whole leadMeas array, including slots beyond the loaded lead count.
    for (leadCount=0; leadCount<leadMeas.length; leadCount++)
    {
      LeadMeas localLeadMeas = leadMeas[leadCount];
      
      if (localLeadMeas.getPPosAmplitude()==GRI_UNDEFINED) localLeadMeas.setPPosAmplitude((short)0);
      if (localLeadMeas.getQAmplitude()==GRI_UNDEFINED) localLeadMeas.setQAmplitude((short)0);
      if (localLeadMeas.getRAmplitude()==GRI_UNDEFINED) localLeadMeas.setRAmplitude((short)0);
      if (localLeadMeas.getSAmplitude()==GRI_UNDEFINED) localLeadMeas.setSAmplitude((short)0);
      if (localLeadMeas.getTposAmplitude()==GRI_UNDEFINED) localLeadMeas.setTposAmplitude((short)0);
      if (localLeadMeas.getSTT28Amplitude()==GRI_UNDEFINED) localLeadMeas.setSTT28Amplitude((short)0);
      if (localLeadMeas.getSTT38Amplitude()==GRI_UNDEFINED) localLeadMeas.setSTT38Amplitude((short)0);
      if (localLeadMeas.getST60Amplitude()==GRI_UNDEFINED) localLeadMeas.setST60Amplitude((short)0);
      if (localLeadMeas.getST80Amplitude()==GRI_UNDEFINED) localLeadMeas.setST80Amplitude((short)0);
      if (localLeadMeas.getQDuration()==GRI_UNDEFINED) localLeadMeas.setQDuration((short)0);
      if (localLeadMeas.getRDuration()==GRI_UNDEFINED) localLeadMeas.setRDuration((short)0);
      if (localLeadMeas.getSDuration()==GRI_UNDEFINED) localLeadMeas.setSDuration((short)0);
    }
  }
}
