package com.pelsavio.mars.marssdk.scan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every setter is private, so outside this class a ScanResult can only be read.
 */
public class ScanResult
{
    private static final String KEY_LABEL = "label";
    private static final String KEY_FLAG = "SampleBasicFlag";
    public static final String KEY_LOCAL_MAJORTYPE = "localmajortype";
    public static final String KEY_LOCAL_MINORTYPE = "localminortype";
    public static final String KEY_LOCAL_VIRUSNAME = "localvirusname";
    private static final String KEY_PKGNAME = "pkgname";
    private static final String KEY_VERSIONCODE = "versioncode";
    private static final String KEY_ENGINE_ERROR = "engine_error";
    private static final String KEY_SAMPLE_ERROR = "sample_error";
    private static final String KEY_DO_UNPACKER = "doUnPacker";
    private static final String KEY_DUMPED_DEX_TIME = "dumpDexTime";
    private static final String KEY_DUMPED_DEX_RESULT = "dumpDexResult";
    private static final String KEY_DUMP_DEX_STATUS = "dumpdex_status";


    // local scan related bit
    public static final long LOCAL_EREADFILE = 0x08;
    public static final long LOCAL_EEXTRACT = 0x10;
    public static final long LOCAL_SCANNED = 0x04;
    public static final long LOCAl_EUNKNOWFILE = 0x20;


    // MARS scan related bit
    public static final long MARS_MARSWITHCACHE = 0x40000;
    /**
     * Only ERESPONSECODE, EPARSERESULT, ETIMEOUT, ENETWORK and EPARAMS make marsScanSuccess false;
     * the other MARS bits do not affect it. For example, 0x880 is scanned with a missing sample
     * and still counts as success.
     */
    public static final long MARS_DOHASHQUERY = 0x20000;
    public static final long MARS_EMISSINGSAMPLE = 0x0800;
    public static final long MARS_EPARSERESULT = 0x2000;
    public static final long MARS_ERESPONSECODE = 0x1000;
    public static final long MARS_INVALIDAPK = 0x4000;
    public static final long MARS_ETIMEOUT = 0x40;
    public static final long MARS_ENETWORK = 0x0400;
    public static final long MARS_EPARAMS = 0x0200;
    public static final long MARS_SCANNED = 0x80;
    public static final long MARS_ECONTEXT = 0x0100;

    // common bit
    public static final long SCAN_CANCELLED = 0x01;
    public static final long SCAN_EXCEPTION = 0x02;

    // general data members
    private String path = null;
    private long scanStatus = 0;
    private String key = null;

    // local scan data members
    private String eMsg = null;
    private String elapse = null;
    private List<ScanDetail> infected = null;

    private Map<String, List<ScanDetail>> fullInfected = null;

    // network scan data members
    private String cloudQueryErrorMsg = null;
    private long cloudQueryTime = 0;

    // name/value local pair
    private Map<String, String> resultMap = null;

    public ScanResult()
    {
        resultMap = new HashMap<String, String>();
    }
    
    /**
     * <p>
     * This method adds specific malware's detailed detection information.
     * </p>.
     *
     * @param scanDetail represents the detailed detection information.
     */
    private void addInfected( ScanDetail scanDetail )
    {
        if ( null == infected )
        {
            infected = new ArrayList<ScanDetail>();
        }
        infected.add( scanDetail );
    }

    /**
     * <p>
     * This method adds more detailed detection information.
     * </p>.
     *
     * @param name represents the malware's name.
     * @param detail represents more detailed detection information.
     */
    private void addMoreInfected( String name, ScanDetail detail )
    {
        if ( null == fullInfected )
        {
            fullInfected = new HashMap<String, List<ScanDetail>>();
        }
        // Details for a repeated name are appended to that name's existing list.
        List<ScanDetail> details = fullInfected.get( name );
        if ( null == details )
            details = new ArrayList<ScanDetail>();
        details.add( detail );
        fullInfected.put( name, details );
    }

    /**
     * <p>
     * This method adds scanning result via key-value mode.
     * </p>
     *
     * @param key represents the name of a kind detection information.
     * @param result represents the content of detection (value).
     */
    private void addResult( String key, String result )
    {
        resultMap.put( key, result );
    }

    /**
     * <p>
     * This method setup detailed error message with cloud query.
     * </p>
     *
     * @param message represents detailed error message got with cloud query.
     */
    private void setCloudQueryErrorMsg( String message )
    {
        cloudQueryErrorMsg = message;
    }

    /**
     * <p>
     * This method updates cloud query time (calculated during scanning).
     * </p>
     *
     * @param time represents cloud query time during scanning.
     */
    private void setCloudQueryTime( long time )
    {
        cloudQueryTime = time;
    }

    /**
     * <p>
     * This method sets the error code for engine error and sample error got with cloud query.
     * </p>
     *
     * @param engineError represents the error code for engine error got with cloud query.
     * @param sampleError represents the error code for sample error got with cloud query.
     */
    private void setErrorCode( String engineError, String sampleError )
    {
        resultMap.put( KEY_ENGINE_ERROR, engineError );
        resultMap.put( KEY_SAMPLE_ERROR, sampleError );
    }

    /**
     * <p>
     * This method updates the key of the scanning object.
     * </p>
     *
     * @param key represents the key of the scanning object.
     */
    private void setKey( String key )
    {
        this.key = key;
    }

    /**
     * <p>
     * This method sets the label information for detection with cloud query.
     * </p>.
     *
     * @param label represents the label information got with cloud query.
     */
    private void setLabel( String label )
    {
        resultMap.put( KEY_LABEL, label );
    }

    /**
     * <p>
     * This method sets the detailed information (type) about malware.
     * </p>
     *
     * @param type represents the detailed detection information.
     */
    private void setLocalVirusName( String type )
    {
        if ( type.contains( ":" ) )
        {
            // Split drops trailing empty parts. So "Name:Major:A:B" stores virus "Name", major
            // "Major" and minor "A,B". "Name:" gives one part and stores only the virus name, and
            // a bare ":" gives no parts and stores nothing. Any key this call does not write keeps
            // the value from an earlier call.
            String[] types = type.split( ":" );
            int len = types.length;
            if ( len == 2 )
            {
                resultMap.put( KEY_LOCAL_VIRUSNAME, types[0] );
                resultMap.put( KEY_LOCAL_MAJORTYPE, types[1] );
            }
            else if ( len >= 3 )
            {
                resultMap.put( KEY_LOCAL_VIRUSNAME, types[0] );
                resultMap.put( KEY_LOCAL_MAJORTYPE, types[1] );
                StringBuilder minorTypeBuidler = new StringBuilder();
                for ( int i = 2; i < len; i++ )
                {
                    if ( i > 2 )
                        minorTypeBuidler.append( "," );
                    minorTypeBuidler.append( types[i] );
                }
                resultMap.put( KEY_LOCAL_MINORTYPE, minorTypeBuidler.toString() );
            }
            else if ( len == 1 )
            {
                resultMap.put( KEY_LOCAL_VIRUSNAME, types[0] );
            }

        }
        else
        {
            resultMap.put( KEY_LOCAL_VIRUSNAME, type );
        }
    }

    /**
     * <p>
     * This method sets the @path information.
     * </p>
     *
     * @param path represents the path of scanning target.
     */
    private void setPath( String path )
    {
        this.path = path;
    }

    /**
     * <p>
     * This method sets the package name for detection with cloud query.
     * </p>
     *
     * @param pkgName represents the package name about scanning target.
     */
    private void setPkgName( String pkgName )
    {
        resultMap.put( KEY_PKGNAME, pkgName );
    }

    /**
     * <p>
     * This method sets the scanning status code.
     * </p>
     *
     * @param scanStatus represents the status code about final scanning state.
     */
    private void setScanStatus( long scanStatus )
    {
        this.scanStatus = scanStatus;
    }

    /**
     * <p>
     * This method sets the version code (for package file).
     * </p>
     *
     * @param version represents the version of scanning target.
     */
    private void setVersionCode( int version )
    {
        // Stored as decimal text, so 42 becomes "42"; getVersionCode parses it back.
        resultMap.put( KEY_VERSIONCODE, "" + version );
    }

    /**
     * <p>
     * This method sets the detailed local error message.
     * </p>
     *
     * @param eMsg represents the error message got from local scanner.
     */
    private void seteMsg( String eMsg )
    {
        this.eMsg = eMsg;
    }

    public long getCloudQueryTime()
    {
        return cloudQueryTime;
    }

    public String getDoUnpacker()
    {

        return resultMap.get( KEY_DO_UNPACKER );
    }

    public String getDumpedDexResult()
    {

        return resultMap.get( KEY_DUMPED_DEX_RESULT );
    }

    public String getDumpedDexTime()
    {

        return resultMap.get( KEY_DUMPED_DEX_TIME );
    }

    /**
     * <p>
     * Gets engine error message with cloud query.
     * </p>
     *
     * @return The engine error got with cloud query.
     */
    public String getEngineError()
    {
        return resultMap.get( KEY_ENGINE_ERROR );
    }

    /**
     * <p>
     * Gets decode flag the file we have scanned.
     * </p>
     *
     * @return The flag about what the file has done during the scanning.
     */
    public String getFlag()
    {
        return resultMap.get( KEY_FLAG );
    }

    /**
     * <p>
     * Gets detailed detection information.
     * </p>
     *
     * @return An iterator supplies detailed detection information.
     */
    public Iterator<ScanDetail> getInfected()
    {
        // Returns null, not an empty iterator, until a detail has been added.
        if ( null != infected )
            return infected.iterator();
        else
            return null;
    }

    /**
     * <p>
     * Gets the key of the scanning object.
     * </p>
     *
     * @return The key about scanning target.
     */
    public String getKey()
    {
        return key;
    }

    /**
     * <p>
     * Gets scanning result of cloud query.
     * </p>
     *
     * @return The scanning result of cloud query.
     */
    public String getLabel()
    {
        return resultMap.get( KEY_LABEL );
    }

    /**
     * <p>
     * Gets scanning result of file type.
     * </p>
     *
     * @return The scanning result of the major type of local scan.
     */
    public String getLocalMajorType()
    {
        return resultMap.get( KEY_LOCAL_MAJORTYPE );
    }

    /**
     * <p>
     * Gets scanning result of file type.
     * </p>
     *
     * @return The scanning result of the minor type of local scan.
     */
    public String getLocalMinoType()
    {
        return resultMap.get( KEY_LOCAL_MINORTYPE );
    }

    /**
     * <p>
     * Gets scanning result of virus name.
     * </p>
     *
     * @return The scanning result of the virus name of local scan.
     */
    public String getLocalVirusName()
    {
        return resultMap.get( KEY_LOCAL_VIRUSNAME );
    }

    /**
     * <p>
     * Gets MARS network error message.
     * </p>
     *
     * @return The error messge of MARS network operation.
     */
    public String getNetworkErrorMsg()
    {
        return cloudQueryErrorMsg;
    }

    /**
     * <p>
     * Gets path of scanned file.
     * </p>
     *
     * @return The string path of file scanned.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * <p>
     * Gets package name of an installed app.
     * </p>
     *
     * @return The package name of an installed app.
     */
    public String getPkgName()
    {
        return resultMap.get( KEY_PKGNAME );
    }

    /**
     * <p>
     * Get sample error from MARS query
     * </p>
     *
     * @return The sample error of MARS query.
     */
    public String getSampleError()
    {
        return resultMap.get( KEY_SAMPLE_ERROR );
    }

    /**
     * <p>
     * Gets scanning status of the file we have scanned.
     * </p>
     *
     * @return The long value indicates scanning status of the file scanned.
     */
    public long getScanStatus()
    {
        return scanStatus;
    }

    /**
     * <p>
     * Gets time cost of scanning accepted file we have scanned.
     * </p>
     *
     * @return The time cost of scanning file, in milli seconds.
     */
    public long getScanTime()
    {
        // elapse is given in nanoseconds with an "ns" suffix
        if ( 0 != elapse.length() && elapse.endsWith( "ns" ) )
        {
            // Integer division truncates: "2500000000ns" gives 2500 ms, and "999999ns" gives 0.
            return Long.parseLong( elapse.substring( 0, elapse.length() - 2 ) ) / 1000000;
        }
        // Any elapse without the ns suffix reports 0.
        return 0;
    }

    /**
     * <p>
     * Get detailed information by key name.
     * </p>
     *
     * @param keyName given key name for retrieving specific information.
     * @return The detailed information with given key name.
     */
    public String getValueByKey( String keyName )
    {
        if ( resultMap.containsKey( keyName ) )
            return resultMap.get( keyName );

        return null;
    }

    /**
     * <p>
     * Gets the version code of the scanned package.
     * </p>
     *
     * @return The version of an installed app, or -1 if it is not available.
     */
    public int getVersionCode()
    {
        // Stays -1 when no version was stored or the stored text does not parse as an int.
        int nVersion = -1;
        try
        {
            String sVersion = resultMap.get( KEY_VERSIONCODE );
            if ( null != sVersion )
                nVersion = Integer.parseInt( sVersion );
        }
        catch ( Exception e )
        {
        }
        return nVersion;
    }

    /**
     * <p>
     * Get mars error message while scanning happens.
     * </p>
     *
     * @return The error message while scanning happens.
     *
     */
    public String geteMsg()
    {
        return eMsg;
    }

    /**
     * <p>
     * Checks if package scanning has been finished in local scan.
     * </p>
     *
     * @return True if package scanning has been done. Otherwise, false.
     */
    public boolean isLocalScanned()
    {
        // localScanSuccess only checks error bits, so a status of 0 counts as success. Test this
        // flag first, as toJson does.
        return ( scanStatus & LOCAL_SCANNED ) != 0;
    }

    /**
     * <p>
     * Checks if package scanning has been finished in MARS query.
     * </p>
     *
     * @return True if package scanning has been done. Otherwise, false.
     */
    public boolean isMarsScanned()
    {
        // marsScanSuccess likewise passes when no MARS bit is set at all, so check this flag
        // before it.
        return ( scanStatus & MARS_SCANNED ) != 0;
    }

    /**
     * <p>
     * Checks if package scanning has missing sample in MARS query.
     * </p>
     *
     * @return True if package scanning has missing sample. Otherwise, false.
     */
    public boolean isMissingSample()
    {
        return ( scanStatus & MARS_EMISSINGSAMPLE ) != 0;
    }

    /**
     * <p>
     * Checks if package scanning is completed successfully in local scan.
     * </p>
     *
     * @return True if package was scanned successfully.
     */
    public boolean localScanSuccess()
    {
        // not (LOCAL_EREADFILE | LOCAL_EEXTRACT | LOCAl_EUNKNOWFILE)
        return ( scanStatus & ( LOCAL_EREADFILE | LOCAL_EEXTRACT | LOCAl_EUNKNOWFILE ) ) == 0;
    }

    /**
     * <p>
     * Checks if package scanning is completed successfully in MARS query.
     * </p>
     *
     * @return True if package was scanned successfully.
     */
    public boolean marsScanSuccess()
    {
        // not (MARS_ERESPONSECODE | MARS_EPARSERESULT | MARS_ETIMEOUT | MARS_ENETWORK | MARS_EPARAMS)
        return ( scanStatus & ( MARS_ERESPONSECODE | MARS_EPARSERESULT
                | MARS_ETIMEOUT | MARS_ENETWORK | MARS_EPARAMS ) ) == 0;
    }

    /**
     * <p>
     * Checks if the exception occurred during scanning operation.
     * </p>
     *
     * @return True if exception takes place; otherwise, false.
     */
    public boolean scanException()
    {
        return ( scanStatus & SCAN_EXCEPTION ) != 0;
    }

    /**
     * <p>
     * Converter for json format conversion.
     * </p>
     *
     * @return Json format string of scanning result.
     */
    public String toJson()
    {
        // A cancelled result returns this short form at once, so no mars, local, status or error
        // fields are written for it.
        if ( ( scanStatus & SCAN_CANCELLED ) != 0 )
        {
            return "{\"" + path
                    + "\" : { \"elapse\" : \"" + elapse
                    + "ns\", \"result\" : \"cancelled\"}}";
        }
        String marsResult = null;
        if ( isMarsScanned() )
        {
            if ( marsScanSuccess() )
            {
                StringBuilder builder = new StringBuilder( "[" );
                int size = resultMap.size();
                if ( size > 0 )
                {
                    int count = 0;

                    // HashMap iteration order is unspecified, so these entries can come out in a
                    // different order each run. Any key ending in "label" is skipped, not only
                    // "label" itself. The local, package and version keys are skipped here because
                    // they are written elsewhere in the output.
                    for ( String key : resultMap.keySet() )
                    {
                        // remove local result
                        if ( !( key.equals( KEY_LOCAL_MAJORTYPE ) ||
                                key.equals( KEY_LOCAL_MINORTYPE ) ||
                                key.equals( KEY_LOCAL_VIRUSNAME ) ||
                                key.endsWith( KEY_LABEL ) ||
                                key.equals( KEY_PKGNAME ) ||
                                key.equals( KEY_VERSIONCODE ) ) )
                        {
                            if ( count > 0 )
                            {
                                builder.append( ", " );
                            }
                            // This value goes inside braces without quotes, so it must already
                            // hold the members of a JSON object.
                            if ( key.equals( "a230" ) )
                                builder.append( String.format(
                                        "{\"%s\" : {%s}}",
                                        key,
                                        resultMap.get( key ) ) );
                            else
                                builder.append( String.format(
                                        "{\"%s\" : \"%s\"}",
                                        key,
                                        resultMap.get( key ) ) );
                            ++count;
                        }
                    }
                    // The key and time entries below begin with ", ", so the array needs a first
                    // element. The N/A placeholder supplies it when every key was filtered out or
                    // the map is empty.
                    if ( count == 0 )
                        builder.append( "{\"result\" : \"N/A\"}" );
                }
                else
                {
                    builder.append( "{\"result\" : \"N/A\"}" );
                }
                // append key
                if ( null != key )
                {
                    builder.append( ", {\"key\" : \"" + key + "\"}" );
                }

                builder.append( ", {\"time\" : " + cloudQueryTime + "}" );
                builder.append( "]" );

                marsResult = builder.toString();
            }
            else
            {
                // A null error message is written as the text null.
                marsResult = "[{\"result\" : \"fail\"}, " + "{\"error msg\" : \""
                        + cloudQueryErrorMsg + "\"}]";
            }
        }

        String localResult = null;
        if ( isLocalScanned() )
        {
            if ( localScanSuccess() )
            {
                StringBuilder sblocal = new StringBuilder( "[" );

                // Without a local virus name the local section reports "normal". In that case the
                // detection lists are not written, even if details were recorded.
                if ( resultMap.containsKey( KEY_LOCAL_VIRUSNAME ) )
                {
                    sblocal.append( "{\"virus name\" : \"" );
                    sblocal.append( resultMap.get( KEY_LOCAL_VIRUSNAME ) );
                    sblocal.append( "\"}" );
                    if ( resultMap.containsKey( KEY_LOCAL_MAJORTYPE ) )
                    {
                        sblocal.append( ", {\"major type\" : \"" );
                        sblocal.append( resultMap.get( KEY_LOCAL_MAJORTYPE ) );
                        sblocal.append( "\"}" );
                    }
                    if ( resultMap.containsKey( KEY_LOCAL_MINORTYPE ) )
                    {
                        sblocal.append( ", {\"minor type\" : \"" );
                        sblocal.append( resultMap.get( KEY_LOCAL_MINORTYPE ) );
                        sblocal.append( "\"}" );
                    }

                    // append local detection
                    if ( null != infected )
                    {
                        sblocal.append( ", {\"detection\" : { " );
                        // The detection array is keyed by the same virus name written just above.
                        sblocal.append( "\"" + getLocalVirusName() + "\" : [" );
                        for ( int i = 0; i < infected.size(); ++i )
                        {
                            if ( i > 0 )
                                sblocal.append( "," );
                            sblocal.append( infected.get( i ).toJson() );
                        }
                        sblocal.append( "]}}" );
                    }
                    // append full local detection list
                    if ( null != fullInfected )
                    {
                        sblocal.append( ", {\"detectionList\" : [" );
                        for ( String key : fullInfected.keySet() )
                        {
                            sblocal.append( "{\"local\" : \"" + key + "\", \"localDetection\":[" );
                            List<ScanDetail> list = fullInfected.get( key );
                            // A name mapped to null produces an empty localDetection array.
                            int listSize = null != list ? list.size() : 0;
                            for ( int j = 0; j < listSize; ++j )
                            {
                                if ( j > 0 )
                                    sblocal.append( "," );
                                sblocal.append( list.get( j ).toJson() );
                            }
                            sblocal.append( "]}," );
                        }
                        // remove last "," if necessary
                        if ( sblocal.charAt( sblocal.length() - 1 ) == ',' )
                            sblocal.deleteCharAt( sblocal.length() - 1 );

                        sblocal.append( "]}" );
                    }
                }
                else
                {
                    sblocal.append( "{\"result\" : \"normal\"}" );
                }

                sblocal.append( "]" );
                localResult = sblocal.toString();
            }
            else
            {
                localResult = "[{\"result\" : \"fail\"}]";
            }
        }
        else
        {
            localResult = "[{\"result\" : \"N/A\"}]";
        }

        // Locale.US keeps the %d output in ASCII digits whatever the device locale is. A null
        // argument to %s is written as the text null. Version is -1 when no version code was
        // stored, and doUnpacker and dumpdex_status fall back to "false" and "0".
        String result = String.format( Locale.US, "{\"%s\" : {\"engine_error\" : \"%s\", \"sample_error\" :\" %s\", \"mars\" : %s, \"local\" : %s, \"status\" : %d, \"missing sample\" : \"%s\", \"exception\" : \"%s\", \"scan msg\" : \"%s\", \"pkgname\" : \"%s\", \"version\" : %d, \"label\" : \"%s\", \"elapsed\" : \"%s\", \"sampleBasicFlag\" : \"%s\", \"doUnpacker\" : \"%s\",  \"dumpedDexResult\" : \"%s\","
                + "\"dumpedDexTime\" : \"%s\","
                + "\"dumpdex_status\" : \"%s\"}}",
                path,
                getEngineError(),
                getSampleError(),
                marsResult,
                localResult,
                scanStatus,
                isMissingSample() ? "true" : "false",
                scanException() ? "true" : "false",
                eMsg,
                getPkgName(),
                getVersionCode(),
                getLabel(),
                elapse,
                getFlag(),
                ( getDoUnpacker() != null ? getDoUnpacker() : "false" ),
                getDumpedDexResult(),
                getDumpedDexTime(),
                resultMap.get( KEY_DUMP_DEX_STATUS ) != null
                        ? resultMap.get( KEY_DUMP_DEX_STATUS ) : "0" );

        return result;
    }

    /**
     * <p>
     * Converter for json format conversion.
     * </p>
     *
     * @return Json format string of scanning result.
     */
    @Override
    public String toString()
    {
        // Builds the JSON text anew on every call.
        return toJson();
    }
}
