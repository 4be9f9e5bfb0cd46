/*
 * Holds one call-recording row as a plain mutable object. Every field is public and has a declared
 * default, and the getter/setter pairs read and write those same fields without any checks, so
 * direct field access and accessor calls see the same state. Values pass through unchanged: times
 * stay strings, and numbers stay strings or ints exactly as given.
 */
package com.pelvelio.db;

public class RecordData  {

    public int id = 0;
    public int plan_id = 0;
    public String srn_name = null;
    public int channel = 0;
    public String begin_time = null;
    public String end_time = null;
    /**
     * Stored separately from caller_number and phone_number; nothing here copies or compares these
     * three fields.
     */
    public String call_number = null;//calleeNumer
    public String caller_number = null;//callerNumer
    public String phone_number = null;
    public int  channel_state = 0;
    /**
     * Any int is accepted; the class gives the values no meaning and does not limit them to 0 and
     * 1.
     */
    public int  file_exist = 0;
    /**
     * Because this is an int, a size above 2147483647 cannot be stored.
     */
    public int  file_size = 0;
    public int record_length = 0;
    public String file_name = null;
    public String file_location = null;
    public String generate_time = null;
    public String associated_sg = null;
    public String business_type = null;
    public String alias1 = null;
    public String alias2 = null;
    public String alias3 = null;
    public String alias6 = null;
    public String agentLevel = null;
    public String isMp3 = null;
    /**
     * Unlike most String fields, these start as "" rather than null, so reading them before any
     * assignment yields an empty string.
     */
    public String cusName = "" ;
    public String email = "" ;
    public String area = "" ;
    public String MYD= "" ;
    public String phyName = null;
    public int talkPeriod = 0; 
    public int queuePeriod = 0;
    public int onceSlavCount = 0;//one call slave count
    public String ipAdresse = "";
    public String ddh = "";
    public String call_type = "";
    
    /**
     * These fields have no accessors in this class, so other code must read and write them
     * directly; each starts as null.
     */
    public String ywlx = null;
    public String jqbdh = null;
    public String shybdh = null;
    public String jqtbdh = null;
    public String shytbdh = null;
    public String cbh = null;
    public String dhgsd = null;
    public String colineUid = "";
    /**
     * Returns "" rather than null until a value is set, because call_type is initialised to "".
     */
    public String getcall_type() {
        return call_type;
    }
    public void setcall_type(String call_type)  {
        this.call_type = call_type;
    }

    public String getBusiness_type() {
        return business_type;
    }
    public void setBusiness_type(String business_type){
        this.business_type = business_type;
    }
    
    
 
    
    /**
     * Leaves every field at its declared default: 0 for ints, and null or "" for Strings as
     * declared.
     */
    public RecordData() {
    }

    /**
     * Returns "" until setddh assigns another value, since ddh starts as an empty string.
     */
    public String getddh(){
        return ddh;
    }
    public String getSrn_name() {
        return srn_name;
    }
    public void setSrn_name(String srn_name) {
        this.srn_name = srn_name;
    }

    public int getChannel() {
        return channel;
    }
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getBegin_time() {
        return begin_time;
    }
    public void setBegin_time(String begin_time) {
        this.begin_time = begin_time;
    }

    public String getEnd_time() {
        return end_time;
    }
    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns null if nothing was assigned, since call_number defaults to null.
     */
    public String getCall_number() {
        return call_number;
    }
    public void setCall_number(String call_number) {
        this.call_number = call_number;
    }

    public String getCaller_number() {
        return caller_number;
    }
    public void setCaller_number(String caller_number) {
        this.caller_number = caller_number;
    }

    public String getPhone_number() {
        return phone_number;
    }
    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public int getChannel_state() {
        return channel_state;
    }
    public void setChannel_state(int channel_state) {
        this.channel_state = channel_state;
    }

    public int getFile_exist() {
        return file_exist;
    }
    public void setFile_exist(int file_exist) {
        this.file_exist = file_exist;
    }

    public int getFile_size() {
        return file_size;
    }
    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public int getRecord_length() {
        return record_length;
    }
    public void setRecord_length(int record_length) {
        this.record_length = record_length;
    }

    public String getAssociated_sg() {
        return associated_sg;
    }
    /**
     * Stores the value as given, so passing null makes getddh return null instead of its ""
     * default.
     */
    public void setddh(String ddh) {
        this.ddh = ddh;
    }
    public void setAssociated_sg(String associated_sg) {
        this.associated_sg = associated_sg;
    }
    public String getFile_name() {
        return file_name;
    }
    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_location() {
        return file_location;
    }
    public void setFile_location(String file_location) {
        this.file_location = file_location;
    }

    public String getGenerate_time() {
        return generate_time;
    }
    public void setGenerate_time(String generate_time) {
        this.generate_time = generate_time;
    }

    /**
     * Returns 0 for a record whose id was never assigned.
     */
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public int getPlan_id() {
        return plan_id;
    }
    public void setPlan_id(int plan_id) {
        this.plan_id = plan_id;
    }
}
