/*
 * Holds what the client knows about one remote server: addresses and port, hardware address, logon
 * and OS credentials, sharing token and category, capability and feature bits, display resolution
 * and enabled session types. Most setters return the bean so calls can be chained, and a few
 * normalize input: setMacIP rejects malformed addresses, setMacHWAddrString parses separated hex
 * text, and setSessionType falls back to DESKTOP. Resolution is kept both as a preset label and as
 * pixel width and height, and ResolutionBuilder turns a preset into pixels that applyBuilder
 * writes back. equals and hashCode cover the same large set of fields, and clone makes a shallow
 * copy.
 */
package com.galsario.remote.bean;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.galsario.fulong.FlagSet;
import com.galsario.remote.bean.ResolutionPresets.Resolution;
import com.galsario.remote.session.builder.Session;
import com.galsario.remote.utils.ByteUtils;
import com.galsario.remote.utils.ObjectUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Serializable without a serialVersionUID, so the runtime derives one from the class
 * structure and adding or removing members changes it.
 */
public class ServerBean implements Serializable,Cloneable{

	private static final Logger logger = LoggerFactory.getLogger("ST-Main");
	/**
	 * Applied by the no-argument constructor, which copies its label, width and height into
	 * resolution, macResolutionWidth and macResolutionHeight.
	 */
	public static final ResolutionPresets.Resolution defaultResolution = ResolutionPresets.Resolution.RESOLUTION_SERVER_NATIVE;
	private Long serverId;
	private long timestamp;
	private String alias;
	@Deprecated
    private String legacyName;
	private long lastSeen;
	private Session.SESSION_TYPE sessionType = Session.SESSION_TYPE.DESKTOP;

	private String macName;
	private String hostName;
	private String publicIp;
	private String macAddr;
	private String macIP;
	private byte[] macHWAddr;
	/**
	 * -1 is the unset value: new beans start with it and reset() restores it.
	 */
	private int macNetDevType = -1;
	private String accessKey;
	private int macPort;
	/**
	 * Preset label that getResolutionType maps back to a Resolution; setResolution changes only
	 * this and leaves the pixel fields below as they were.
	 */
	private String resolution;
	/**
	 * Pixel size, written only by applyResolutionType and applyBuilder, so it stays 0 after the
	 * full constructor until one of them runs.
	 */
	private int macResolutionWidth;
	private int macResolutionHeight;
	private boolean macOnline = false;
	private boolean macIsGroup = false;
	private boolean isLogon;
	private String logonDomain;
	private String logonUser;
	private String logonUserInfo;
	/*start authentication*/
	
	private byte[] macHelloKey;
	private String macOsDomain;
	private List<String> osDomains;
	private String macOsAcct;
	private String macOsPwd;
	private byte[] macPersonalCode;

	private String sharedToken;
	private String sharedSpid;
	private String sharedCredential;
	private String sharedSecret;
	private int category;

	/*end authentication*/
	
	private int macWorkType;
	private byte[] macAuthKey;
	private int macForceAuth;
	/*Group*/
	private Integer serverGroupId;
	private Integer[] serverIds;
	
	private String macUid;
	private String macSCUUid;
	private String macRelayKey;
	public int macServerType = 0xffff;
	public String version;
	private String macKind;
	private int macRDPType = MacRdpApps.MacRdpApp.MAC_RDP_NONE.code;
	private byte[] macProbeKey;
	private boolean extraFlag;
	private Integer[] extraIds;
	private boolean macLanSSL = true;
	private boolean macConnectByHostname = false;
	/**
	 * Bit field read by hasCapabilityBit8 through mask 0x08 and by hasCapabilityBit16 through mask
	 * 0x10.
	 */
	private long capabilityFlags;
	/**
	 * While null, hasFulongFlag returns false for every position.
	 */
	private FlagSet fulongInfo;
	/**
	 * Boxed so null can mean nothing reported, in which case hasFeatureFlag returns false for
	 * every mask.
	 */
	private Integer featureFlags;
	@Deprecated
	private boolean localRelay = false;
	
	/**
	 * Created lazily by setServerStatus; while it is null, isServerStatus reads false.
	 */
	private BEServerPack serverPack;

	private boolean sessionEnabled;
	/**
	 * One bit per Session.SESSION_TYPE at the position of its ordinal; setSessionEnabled(false)
	 * clears all of them.
	 */
	private int sessionTypeMask;

	/**
	 * Assigns only the given fields, so macResolutionWidth and macResolutionHeight stay 0 even
	 * when resolution names a preset, and sessionType is stored as passed, including null, unlike
	 * setSessionType.
	 */
	public ServerBean(Long serverId, String alias, String legacyName,
					  long lastSeen, Session.SESSION_TYPE sessionType, String macName,
					  String hostName, byte[] macHWAddr, int macPort, String resolution,
					  String sharedToken, int category, String macUid,
					  int serverType) {
		super();
		this.serverId=serverId;
		this.alias=alias;
		this.legacyName=legacyName;
		this.lastSeen=lastSeen;
		this.sessionType=sessionType;
		this.macName = macName;
		this.hostName = hostName;
		this.macHWAddr = macHWAddr;
		this.macPort = macPort;
		this.resolution = resolution;
		this.sharedToken = sharedToken;
		this.category = category;
		this.macUid = macUid;
		this.macServerType = serverType;
	}
	
	/**
	 * Sets port 6783, the defaultResolution preset with its pixel size, and no RDP app; reset()
	 * restores the same port.
	 */
	public ServerBean() {
		super();
		macPort = 6783;
		applyResolutionType(defaultResolution);
		macRDPType = MacRdpApps.MacRdpApp.MAC_RDP_NONE.code;
	}
	
	public List<String> getOsDomains() {
		return osDomains;
	}

	public ServerBean setOsDomains(List<String> osDomains) {
		this.osDomains = osDomains;
		return this;
	}

	public String getMacName() {
		return macName;
	}
	public ServerBean setMacName(String macName) {
		this.macName = macName;
		return this;
	}
	public String getHostName() {		
		return hostName;
	}
	public ServerBean setHostName(String hostName) {
		this.hostName = hostName;
		return this;
	}
	public String getLogonDomain() {
		return logonDomain;
	}

	public void setLogonDomain(String logonDomain) {
		this.logonDomain = logonDomain;
	}

	public boolean isLogon() {
		return isLogon;
	}

	public void setLogon(boolean isLogon) {
		this.isLogon = isLogon;
	}

	public String getLogonUser() {
		// Null comes back as an empty string, so callers can concatenate or compare without a null
		// check.
		return logonUser==null?"":logonUser;
	}

	public ServerBean setLogonUser(String logonUser) {
		this.logonUser = logonUser;
		return this;
	}	
	
	/**
	 * Empty when not logged on or when both parts are empty; with both parts it joins them with a
	 * backslash, so domain DOM and user admin give DOM\admin; with only one part it returns that
	 * part alone.
	 */
	public String getLogonAccount() {
		if(!isLogon())
			return "";
		boolean noDomain = TextUtils.isEmpty(logonDomain);
		boolean noUser = TextUtils.isEmpty(logonUser);
		if(noDomain&&noUser)
			return "";
		else if(!noDomain&&!noUser)
			return logonDomain+"\\"+logonUser;
		else if(noUser)
			return logonDomain;
		else 
			return logonUser;		
	}
	
	public byte[] getMacHWAddr() {
		return macHWAddr;
	}
	
	public ServerBean setMacOsDomain(String domain)
	{		
		macOsDomain=domain;
		return this;
	}	
	public String getMacOsDomain()
	{
		return macOsDomain;
	}
	
	public ServerBean setMacOsAcct(String acct)
	{		
		macOsAcct=acct;
		return this;
	}	
	public String getMacOsAcct()
	{
		return macOsAcct;
	}
	
	public ServerBean setMacOsPwd(String pwd)
	{		
		macOsPwd=pwd;
		return this;
	}	
	public String getMacOsPwd()
	{
		return macOsPwd;
	}
	public ServerBean setMacPersonalCode(byte[] code)
	{
		macPersonalCode=code;
		return this;
	}
	public byte[] getMacPersonalCode()
	{
		return macPersonalCode;
	}
	public ServerBean setMacAuthKey(byte[] key)
	{
		macAuthKey=key;
		return this;
	}
	
	public ServerBean setSharedCredential(String credential)
	{
		sharedCredential =credential;
		return this;
	}
	
	
	public String getSharedCredential()
	{
		return this.sharedCredential;
	}
	
	/**
	 * Formats each byte as two uppercase hex digits plus a colon, then turns the trailing colon
	 * into a space that trim removes, so bytes 0x0A, 0x1B give 0A:1B. Negative bytes print
	 * unsigned, so (byte)0xFF gives FF. A null array fails in the loop and an empty one fails in
	 * setCharAt at index -1; both are caught and yield NULL.
	 */
	public String getMacHWAddrString()
	{
		StringBuffer build=null;
		try
		{
			build=new StringBuffer();
			for(byte b : macHWAddr)
			{
				build.append(String.format(Locale.US,"%02X:",b));
			}
			build.setCharAt(build.length()-1, ' ');
		}
		catch(Exception e)
		{
			build.append("NULL");
		}
		return build.toString().trim();
	}
	public ServerBean setMacHWAddr(byte[] HWAddr)
	{
		macHWAddr=HWAddr;
		return this;
	}
	@SuppressWarnings("null")
	public ServerBean setMacHWAddrString(String hexString)
	{
		// Null or empty text leaves macHWAddr unchanged, unlike setMacHWAddr(null), which clears
		// it.
		if (!TextUtils.isEmpty(hexString))
        {
            try {
                // Splits on a colon or a single space and joins the pieces, so 0A:1B:2C and 0A 1B
                // 2C both become 0A1B2C before conversion.
                String[] segStrings = hexString.split(":| ");
                String hexStr = hexString;
                if(segStrings != null && segStrings.length > 0)
                {
                    for(int i=0;i<segStrings.length;i++)
                    {
                        if(i == 0)
                        {
                            hexStr = segStrings[i];
                        }
                        else
                        {
                            hexStr =hexStr+ segStrings[i];
                        }
                    }
                }

                // Assigned only when conversion succeeds; on any exception the previous address is
                // kept and a warning is logged.
                macHWAddr = ByteUtils.hexToBytes(hexStr);
            }
            catch(Exception ex)
            {
                logger.warn("setMacHWAddr exception:\n",ex);
            }

        }
		return this;
	}

	/**
	 * True when the bean counts as shared under isShared and its shared SPID differs from the
	 * given one. SPID is dereferenced only after isShared passes, and at that point it must not be
	 * null.
	 */
	public boolean isSharedWithOther(String SPID)
	{
		return isShared()&&
				!SPID.equals(getSharedSpid());

	}
	
	public ServerBean setSharedToken(String sharedToken)
	{
		this.sharedToken = sharedToken;
		return this;
	}
	
	public ServerBean setSharedSpid(String spid)
	{
		sharedSpid=spid;
		return this;
	}
	public String getSharedToken()
	{
		return sharedToken;
	}
	public String getSharedSpid()
	{
		return sharedSpid;
	}

	public String getSharedSecret()
	{
		return sharedSecret;
	}
	
	public ServerBean setCategory(int category)
	{
		this.category = category;
		return this;
	}
	public int getCategory()
	{
		return category;
	}
	public String getMacIP() {
		return macIP;
	}
	public ServerBean setMacIP(String macIP) {
		// Null or empty clears the address, which is why reset() can pass null. Any other text
		// must pass NetworkUtils.IpAddress.isValid, or an IllegalArgumentException is thrown and
		// the old value is kept.
		if(TextUtils.isEmpty(macIP)){
			this.macIP=null;
			return this;
		}

		if(!com.galsario.remote.utils.NetworkUtils.IpAddress.isValid(macIP))throw new IllegalArgumentException("Illegal format IP format");
		this.macIP = macIP;
		return this;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public ServerBean setMacAddr(String macAddr) {
		this.macAddr = macAddr;
		return this;
	}
	/**
	 * Reset IP, Addr, Port, HWAddr, Kind, NetDevType.
	 */
	public void reset()
	{
		// Passing null takes setMacIP's empty branch, so this step never throws. Name,
		// credentials, flags and resolution are left as they are.
		setMacIP(null);
		setMacAddr(null);
		setMacPort(6783);
		setMacHWAddr(null);
		setMacKind(null);
		setMacNetDevType(-1);
	}
	
	public String getPublicIp() {
		return publicIp;
	}
	public ServerBean setPublicIp(String publicIp) {
		this.publicIp = publicIp;
		return this;
	}
	public String getAccessKey() {
		return accessKey;
	}
	public ServerBean setAccessKey(String accessKey) {
		this.accessKey = accessKey;
		return this;
	}
	public String getMacRelayKey() {
		return macRelayKey;
	}
	public ServerBean setMacRelayKey(String macRelayKey) {
		this.macRelayKey = macRelayKey;
		return this;
	}
	public int getMacNetDevType() {
		return macNetDevType;
	}
	public ServerBean setMacNetDevType(int macNetDevType) {
		this.macNetDevType = macNetDevType;
		return this;
	}
	public int getMacPort() {
		return macPort;
	}
	public ServerBean setMacPort(int macPort) {
		this.macPort = macPort;
		return this;
	}
	
	public ServerBean setMacKind(String macKind)
	{
		this.macKind = macKind;
		return this;
	}
	
	public String getMacKind() {
		return macKind;
	}
	
	public String getResolution(){
		return resolution;
	}
	
	/**
	 * Recomputed from the stored label on every call, so it follows setResolution and
	 * applyResolutionType but not applyBuilder, which changes only pixels.
	 */
	public Resolution getResolutionType() {
		return ResolutionPresets.Resolution.fromLabel(resolution);
	}

	public ServerBean setResolution(String resolution) {
		this.resolution = resolution;
		return this;
	}

	/**
	 * Null is ignored and leaves all three fields unchanged; otherwise label and pixel size are
	 * copied together so they match.
	 */
	public ServerBean applyResolutionType(Resolution type) {
		if(type!=null) {
			this.resolution = type.label;
			macResolutionWidth = type.width;
			macResolutionHeight = type.height;
		}
		return this;
	}

	private ServerBean applyResolutionPoint(Point point) {
		macResolutionWidth = point.x;
		macResolutionHeight = point.y;
		return this;
	}

	/**
	 * Writes only the realized width and height; the label keeps its value, so a CLIENT_NATIVE
	 * label can sit next to a size such as 2340x1080 taken from the device screen.
	 */
	public void applyBuilder(ResolutionBuilder builder) {
		applyResolutionPoint(builder.realizeResolution());
	}

	public boolean isMacOnline() {
		return macOnline;
	}

	public ServerBean setMacOnline(boolean macOnline) {
		this.macOnline = macOnline;
		return this;
	}

	public boolean isMacLanSSL() {
		return macLanSSL;
	}
	
	public ServerBean setMacLanSSL(boolean macLanSSL) {
		this.macLanSSL = macLanSSL;
		return this;
	}
	
	public boolean isMacConnectByHostname() {
		return macConnectByHostname;
	}
	public ServerBean setMacConnectByHostname(boolean macConnectByHostname) {
		this.macConnectByHostname = macConnectByHostname;
		return this;
	}

	public ServerBean setCapabilityFlags(long flags) {
		this.capabilityFlags = flags;
		return this;
	}

	public ServerBean setFulongInfo(FlagSet fulongInfo) {
		this.fulongInfo = fulongInfo;
		return this;
	}

	public FlagSet getFulongInfo() {
		return fulongInfo;
	}

	/**
	 * Returns false while fulongInfo is null; otherwise FlagSet.getBit decides.
	 */
	public boolean hasFulongFlag(int position) {
		if(fulongInfo == null) {
			return false;
		}
		return fulongInfo.getBit(position);
	}

	public ServerBean setFeatureFlags(Integer flags) {
		this.featureFlags = flags;
		return this;
	}

	public Integer getFeatureFlags() {
		return featureFlags;
	}

	/**
	 * True only when every bit of the mask is set: with featureFlags 6 (binary 110), mask 2 or 6
	 * gives true and mask 8 gives false. A mask of 0 gives true whenever featureFlags is non-null.
	 */
	public boolean hasFeatureFlag(int flags) {
		if(featureFlags == null) {
			return false;
		}
		return ((featureFlags & flags) == flags);
	}

	/**
	 * This check and the two below need both sources to agree, a fulong bit and the matching
	 * feature bit; if either is missing the result is false.
	 */
	public boolean supportsFastPath() {
		return hasFulongFlag(23) && hasFeatureFlag(2);
	}

	public boolean supportsSecureRelay() {
		return hasFulongFlag(24) && hasFeatureFlag(4);
	}

	public boolean supportsFileTransfer() {
		return hasFulongFlag(28) && hasFeatureFlag(8);
	}
	
	public boolean hasCapabilityBit8() {
		return (capabilityFlags & 0x08) == 0x08;
	}

	public boolean hasCapabilityBit16() {
		return (capabilityFlags & 0x10) == 0x10;
	}
	
	/**
	 * Categories 8, 10 and 20 to 23. Unlike isShared it ignores the shared token, and every
	 * category here is also one that isShared accepts.
	 */
	public boolean isRelayCategory() {
		switch (category)
		{
		case 8:
		case 10: return true;
		case 20:
		case 21:
		case 22:
		case 23: return true;
		}
		return false;
		
	}
	
	public boolean isServerStatus()
	{
		if (null == serverPack){
			return false;
		}else{
			return serverPack.macServerStatus;
		}
		
	}
	
	/**
	 * Synchronized on the bean, so concurrent first calls create a single pack; isServerStatus
	 * reads without taking the lock.
	 */
	public synchronized ServerBean setServerStatus(boolean serverStatus)
	{
		if (null == serverPack){			
			this.serverPack = new BEServerPack();
		}
		this.serverPack.macServerStatus = serverStatus;
		return this;
	}
	
	public ServerBean setMacServerType(int serverType)
	{
		this.macServerType = serverType;
		return this;
	}
	
	public int getMacServerType()
	{
		return macServerType ;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public ServerBean setVersion(String ver)
	{
		this.version = ver;
		return this;
	}
	
	public String getUuid()
	{
		return macUid;
	}
	
	public ServerBean setMacUid(String uid)
	{
		this.macUid = uid;
		return this;
	}
	
	
	public int getMacWorkType()
	{
		return macWorkType;
	}
	
	@Deprecated
	public ServerBean setLocalRelay(boolean b)
	{
		this.localRelay =b;
		return this;
	}
	
	@Deprecated
	public boolean isLocalRelay()
	{
		return this.localRelay;
	}
	
	public ServerBean setMacWorkType(int workType)
	{
		this.macWorkType = workType;
		return this;
	}
	
	 public int getMacForceAuth(){
		 return macForceAuth;
	 }
	 
	 public void setMacForceAuth(int auth){
		 this.macForceAuth = auth;
	 }
	 
	 /**
	  * This test and the two below are true when any bit of their mask is set, because the result
	  * is compared with > 0.
	  */
	 public boolean hasForceAuthBit16(){
		 return (getMacForceAuth()&0x10)>0;
	 }
	 
	 public boolean hasForceAuthBit8(){
		 return (getMacForceAuth()&0x08)>0;
	 }

	/**
	 * Mask 0x05 covers bits 0 and 2, so macForceAuth 1 or 4 gives true and 2 gives false.
	 */
	public boolean hasForceAuthBit5(){
		return (getMacForceAuth()&0x05)>0;
	}

	public void setGroupId(Integer id)
	{
		serverGroupId = id;
	}
	
	public Integer getGroupId()
	{
		return serverGroupId;
	}
	
	public Integer[] getServerIds() {
		return serverIds;
	}

	public void setServerIds(Integer[] ids) {
		serverIds = ids;
	}

	/**
	 * Shallow copy through Object.clone: arrays, lists, fulongInfo and serverPack are shared, so
	 * once the pack exists, setServerStatus on either copy changes both. The class implements
	 * Cloneable, so the catch does not run and the result is not null.
	 */
	@Override
	public Object clone() {
		Object cloneObject =null;
		try
		{
			cloneObject = super.clone();
		}
		catch(CloneNotSupportedException ex)
		{
			
		}
		return cloneObject;
	}
	
	@Override
	public String toString(){
		// Starts with the hex hashCode, so the output changes whenever any hashed field changes.
		// The relay key, shared token and shared credential print only as "xxx" or empty.
		return new StringBuffer()
		.append("<").append(Integer.toHexString(hashCode()))
		.append(" name:[" +macName+"]")
		.append(" hostName:[" +hostName+"]")
		.append(" version:[" +version+"]")
		.append(" online:" +macOnline)
		.append(" addr:" +macAddr)
		.append(" IP:" +macIP)
		.append(" HWAddr:[" +getMacHWAddrString()+"]")
		.append(" Port:" +macPort)
		.append(" ConnectByHostname:" +macConnectByHostname)
		.append(" UUID:" +macUid)		
		.append(" SC_UUID:" +macSCUUid)
		.append(" relayKey:"+(TextUtils.isEmpty(macRelayKey)?"":"xxx"))
		.append(" localRelay:"+localRelay)		
		.append(" netDevType:" +macNetDevType)
		.append(" workType:" +macWorkType)
		.append(" isGroup:"+macIsGroup)
		.append(" isSupportLanSSL:"+macLanSSL)
		.append(" isShared:"+isShared())
		.append(" category:"+category)
		.append(" sharedSpid:"+sharedSpid)
		.append(" sharedToken:"+(TextUtils.isEmpty(sharedToken)?"":"xxx"))
		.append(" sharedCredential:"+(TextUtils.isEmpty(sharedCredential)?"":"xxx"))
		.append(" serverType:"+macServerType)
		.append(" serverStatus:"+isServerStatus())
		.append(" resolution:" +resolution)
		.append(" force_auth:" +macForceAuth)
		.append(" RDPType:"+macRDPType)
		.append(" helloKey:"+ ByteUtils.bytesToHex(macHelloKey))
		.append(" probeKey:"+ByteUtils.bytesToHex(macProbeKey))
		.append(" OsDomain:"+osDomains)
		.append(">")		
		.toString();
	}
	
	/**
	 * Shorter line for logs. It adds public IP, kind and OS account, shows macWorkType as a name
	 * through connectionTypeName, masks the relay key as toString does, and leaves out tokens,
	 * keys and the OS password.
	 */
	public String toLogString()
	{
		return new StringBuffer()
		.append("<").append(Integer.toHexString(hashCode()))
		.append(" name:[" +macName+"]")
		.append(" hostName:[" +hostName+"]")
		.append(" version:[" +version+"]")
		.append(" addr:" +macAddr)
		.append(" IP:" +macIP)
		.append(" Port:" +macPort)
		.append(" ConnectByHostname:" +macConnectByHostname)
		.append(" relayKey:"+(TextUtils.isEmpty(macRelayKey)?"":"xxx"))
		.append(" localRelay:"+localRelay)		
		.append(" PublicIP:[" +publicIp+"]")		
		.append(" serverType:"+macServerType)
		.append(" type:"+connectionTypeName(getMacWorkType()))
		.append(" kind:" +macKind)
		.append(" online:"+Boolean.toString(macOnline))
		.append(" serverStatus:"+isServerStatus())		
		.append(" group:"+Boolean.toString(macIsGroup))
		.append(" shared:"+Boolean.toString(isShared()))
		.append(" category:"+category)
		.append(" OsAcct:"+macOsAcct)
		.append(">").toString();
	}

	/**
	 * A null argument gives false; otherwise the two UUIDs are compared with
	 * ObjectUtils.equalsCompat, as are the IPs, addresses and ports in the checks below.
	 */
	public boolean isSameUuid(ServerBean that) {
		return (that != null)
				? ObjectUtils.equalsCompat(that.getUuid(), this.getUuid())
				: false;
	}

	public boolean isSameIp(ServerBean that) {
		return (that != null)
				? ObjectUtils.equalsCompat(that.getMacIP(), this.getMacIP())
				: false;
	}

	public boolean isSameMacAddr(ServerBean that) {
		return (that != null)
				? ObjectUtils.equalsCompat(that.getMacAddr(), this.getMacAddr())
				: false;
	}

	/**
	 * The int ports are boxed before they reach equalsCompat.
	 */
	public boolean isSamePort(ServerBean that) {
		return (that != null)
				? ObjectUtils.equalsCompat(that.getMacPort(), this.getMacPort())
				: false;
	}

	public ServerBean setMacProbeKey(byte[] code)
	{
		macProbeKey=code;
		return this;
	}

	/**
	 * Disabling also clears every session-type bit, so turning this back on alone leaves
	 * hasSessionType false for all types until updateSessionType sets them again.
	 */
	public ServerBean setSessionEnabled(boolean enabled) {
		this.sessionEnabled = enabled;
		if(!enabled) {
			this.sessionTypeMask = 0;
		}
		return this;
	}

	/**
	 * Always records sessionType as the current type, even when disabling it. Enabling sets bit 1
	 * << ordinal, so ordinal 2 turns mask 0 into 4, and switches sessionEnabled on. Disabling
	 * clears only that bit and leaves sessionEnabled true even if the mask drops to 0. sessionType
	 * must not be null.
	 */
	public void updateSessionType(Session.SESSION_TYPE sessionType, boolean enabled) {
		this.sessionType = sessionType;
		if(enabled) {
			sessionTypeMask |= (1 << (sessionType.ordinal()));
			setSessionEnabled(true);
		} else {
			sessionTypeMask &= ~(1 << (sessionType.ordinal()));
		}
	}

	public boolean isSessionEnabled() {
		return sessionEnabled;
	}

	/**
	 * Checks the single bit for the type's ordinal: with mask 5 (binary 101), ordinals 0 and 2
	 * give true and ordinal 1 gives false.
	 */
	public boolean hasSessionType(Session.SESSION_TYPE sessionType) {
		int pos = 1 << sessionType.ordinal();
		return (pos == (sessionTypeMask & pos));
	}

	public String getAlias() {
		return alias;
	}

	public ServerBean setAlias(String alias) {
		this.alias=alias;
		return this;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public ServerBean setLastSeen(long lastSeen) {
		this.lastSeen=lastSeen;
		return this;
	}

	/**
	 * Needs a non-empty shared token and one of categories 3, 8, 9, 10, 20 to 23 or 32; a token
	 * with any other category, such as 0, is not shared.
	 */
	public boolean isShared() {
		if(TextUtils.isEmpty(getSharedToken())){
			return false;
		}
		int category = getCategory();
		switch (category)
		{
			case 3:
			case 8:
			case 9:
			case 10: return true;
			case 20:
			case 21:
			case 22:
			case 23: return true;
			case 32: return true;
		}
		return false;
    }

    /**
     * Compares most fields but not legacyName, sessionType, sessionTypeMask, the logon fields,
     * serverGroupId or serverIds, so beans that differ only in those are equal. Arrays go through
     * deepEqualsCompat, and serverPack compares only its status through BEServerPack.equals.
     */
    @Override
	public boolean equals(Object o) {

        if (o == this)
            return true;
        if (o == null)
            return false;
        if(! (o instanceof ServerBean)) {
			return false;
		}
        ServerBean that = (ServerBean) o;
        return  ObjectUtils.equalsCompat(this.serverId,that.serverId)&&
				ObjectUtils.equalsCompat(this.timestamp,that.timestamp)&&
				ObjectUtils.equalsCompat(this.alias,that.alias)&&
				ObjectUtils.equalsCompat(this.lastSeen,that.lastSeen)&&
				ObjectUtils.equalsCompat(this.macName,that.macName)&&
				ObjectUtils.equalsCompat(this.hostName,that.hostName)&&
				ObjectUtils.equalsCompat(this.publicIp,that.publicIp)&&
				ObjectUtils.equalsCompat(this.macAddr,that.macAddr)&&
				ObjectUtils.equalsCompat(this.macIP,that.macIP)&&
				ObjectUtils.deepEqualsCompat(this.macHWAddr,that.macHWAddr)&&
				ObjectUtils.equalsCompat(this.macNetDevType,that.macNetDevType)&&
				ObjectUtils.equalsCompat(this.accessKey,that.accessKey)&&
				ObjectUtils.equalsCompat(this.macPort,that.macPort)&&
				ObjectUtils.equalsCompat(this.resolution,that.resolution)&&
				ObjectUtils.equalsCompat(this.macResolutionWidth,that.macResolutionWidth)&&
				ObjectUtils.equalsCompat(this.macResolutionHeight,that.macResolutionHeight)&&
				ObjectUtils.equalsCompat(this.macOnline,that.macOnline)&&
				ObjectUtils.equalsCompat(this.macIsGroup,that.macIsGroup)&&
				ObjectUtils.deepEqualsCompat(this.macHelloKey,that.macHelloKey)&&
				ObjectUtils.equalsCompat(this.macOsDomain,that.macOsDomain)&&
				ObjectUtils.equalsCompat(this.macOsAcct,that.macOsAcct)&&
				ObjectUtils.equalsCompat(this.macOsPwd,that.macOsPwd)&&
				ObjectUtils.deepEqualsCompat(this.macPersonalCode,that.macPersonalCode)&&
				ObjectUtils.equalsCompat(this.sharedToken,that.sharedToken)&&
				ObjectUtils.equalsCompat(this.sharedSpid,that.sharedSpid)&&
				ObjectUtils.equalsCompat(this.sharedCredential,that.sharedCredential)&&
				ObjectUtils.equalsCompat(this.sharedSecret,that.sharedSecret)&&
				ObjectUtils.equalsCompat(this.category,that.category)&&
				ObjectUtils.equalsCompat(this.macWorkType,that.macWorkType)&&
				ObjectUtils.deepEqualsCompat(this.macAuthKey,that.macAuthKey)&&
				ObjectUtils.equalsCompat(this.macForceAuth,that.macForceAuth)&&
				ObjectUtils.equalsCompat(this.macUid,that.macUid)&&
				ObjectUtils.equalsCompat(this.macSCUUid,that.macSCUUid)&&
				ObjectUtils.equalsCompat(this.macRelayKey,that.macRelayKey)&&
				ObjectUtils.equalsCompat(this.macServerType,that.macServerType)&&
				ObjectUtils.equalsCompat(this.version,that.version)&&
				ObjectUtils.equalsCompat(this.macRDPType,that.macRDPType)&&
				ObjectUtils.deepEqualsCompat(this.macProbeKey,that.macProbeKey)&&
				ObjectUtils.equalsCompat(this.extraFlag,that.extraFlag)&&
				ObjectUtils.deepEqualsCompat(this.extraIds,that.extraIds)&&
				ObjectUtils.equalsCompat(this.macKind,that.macKind)&&
				ObjectUtils.equalsCompat(this.macLanSSL,that.macLanSSL)&&
				ObjectUtils.equalsCompat(this.macConnectByHostname,that.macConnectByHostname)&&
				ObjectUtils.equalsCompat(this.capabilityFlags, that.capabilityFlags) &&
				ObjectUtils.equalsCompat(this.fulongInfo, that.fulongInfo) &&
				ObjectUtils.equalsCompat(this.featureFlags, that.featureFlags) &&
				ObjectUtils.equalsCompat(this.serverPack,that.serverPack)&&
				ObjectUtils.equalsCompat(this.sessionEnabled,that.sessionEnabled)&&
				ObjectUtils.equalsCompat(this.localRelay,that.localRelay)&&
				ObjectUtils.equalsCompat(this.osDomains,that.osDomains);
    }
    
    /**
     * Built from exactly the fields that equals compares, so a field added to one must be added to
     * the other. These fields are mutable, so changing a bean while it sits in a hash set or
     * serves as a map key leaves it in the wrong bucket.
     */
    @Override
	public int hashCode() {

		return ObjectUtils.deepHashCode(
				serverId, timestamp,
				this.alias, lastSeen,
				macName, hostName,
				this.publicIp, this.macAddr,
				this.macIP, this.macHWAddr,
				this.macNetDevType, accessKey,
				macPort, resolution,
				this.macResolutionWidth, this.macResolutionHeight,
				macOnline, macIsGroup,
				this.macHelloKey, macOsDomain, osDomains,
				this.macOsAcct, this.macOsPwd,
				this.macPersonalCode, sharedToken,
				this.sharedSpid, this.sharedCredential,
				this.sharedSecret, category,
				this.macWorkType, this.macAuthKey,
				this.macForceAuth, this.macUid,
				this.macSCUUid, this.macRelayKey,
				this.macServerType, this.version,
				this.macRDPType, this.macProbeKey,
				this.extraFlag, this.extraIds, macKind,
				this.macLanSSL, this.macConnectByHostname, this.capabilityFlags,
				fulongInfo, featureFlags,
				serverPack, sessionEnabled,
				localRelay
		);
	}
    
	/**
	 * An inner class, not a static one, so each pack holds a reference to the ServerBean that
	 * created it, and serializing a pack also serializes that bean. equals and hashCode look only
	 * at the status flag.
	 */
	public class BEServerPack implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean macServerStatus =false;

		@Override
		public boolean equals(Object o) {

			if (o == this)
				return true;
			if (o == null)
				return false;
			if (!(o instanceof BEServerPack)) {
				return false;
			}
			BEServerPack that = (BEServerPack) o;
			return ObjectUtils.equalsCompat(this.macServerStatus, that.macServerStatus);
		}

		@Override
		public int hashCode() {
			return ObjectUtils.deepHashCode(macServerStatus);
		}
	}

	@Deprecated
	public Long getServerId() {
		return serverId;
	}

	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}

	public String getLegacyName() {
		return legacyName;
	}

	
	public Session.SESSION_TYPE getSessionType() {
		return sessionType;
	}
	
	/**
	 * Null falls back to DESKTOP, the same value the field starts with.
	 */
	public void setSessionType(Session.SESSION_TYPE sessionType) {
		this.sessionType = (null == sessionType)
				? Session.SESSION_TYPE.DESKTOP
				: sessionType;
	}

	public enum ConnectionType {
		LAN,
		WLAN,
		LOCALRELAY,
		RELAY
	}

	/**
	 * Maps a work type to a log label: 1 is DIRECT, 2 is RELAY, and every other value, including
	 * 0, is UNKNOWN. toLogString calls it with macWorkType.
	 */
	public static String connectionTypeName (int connectionType) {
		final String ret;
		switch (connectionType) {
			case 1: ret = "DIRECT"; break;
			case 2: ret = "RELAY"; break;
			default: ret = "UNKNOWN"; break;
		}

		return ret;
	}
	
	/**
	 * Turns a Resolution preset into a pixel size for applyBuilder. The settings are read only
	 * when realizeResolution runs, so the setters can be called in any order before it.
	 */
	public static class ResolutionBuilder {
		private Context context;
		private Resolution resolution;
		private boolean fixedSize;

		/**
		 * Copies only the preset; fixedSize starts false and context null, so a CLIENT_NATIVE
		 * preset still needs setContext before realizing.
		 */
		public static ResolutionBuilder fromServerBean(ServerBean serverBean) {
			ResolutionBuilder builder = new ResolutionBuilder();
			builder.setResolution(serverBean.getResolutionType());
			return builder;
		}
		public ResolutionBuilder setResolution(Resolution resolution) {
			this.resolution = resolution;
			return this;
		}

		public ResolutionBuilder setFixedSize(boolean fixedSize) {
			this.fixedSize = fixedSize;
			return this;
		}		

		public ResolutionBuilder setContext(Context context) {
			this.context = context;
			return this;
		}

		/**
		 * fixedSize takes priority over any preset and gives 640x480, and a null preset gives 0x0.
		 */
		public final Point realizeResolution() {
			int width = 0;
			int height = 0;
			if(fixedSize) {
				width = 640;
				height = 480;
			} else {
				if(resolution != null) {
					switch (resolution) {
						// Only this case reads context. It uses the device screen in landscape
						// order, so a 1080x2340 screen yields width 2340 and height 1080. Any
						// exception from the screen lookup is logged and replaced by 1024x768.
						case RESOLUTION_CLIENT_NATIVE:
							Point sizes = null;
							try {
								sizes = com.galsario.remote.utils.DisplayUtils.Screen.getScreenSize(context);
								width = Math.max(sizes.x, sizes.y);
								height = Math.min(sizes.x, sizes.y);
							} catch (Exception e) {
								logger.error("realizeResolution exception:\n", e);
								height = 768;
								width = 1024;
							}
							break;
						// Every other preset uses its own width and height fields, the same values
						// applyResolutionType copies.
						default:
							width = resolution.width;
							height = resolution.height;
							break;
					}
				}
			}
			return new Point(width, height);
		}
	}
}
