/*
 * Holds one stored reading as strings: id, diastolic, systolic, pulse, edit text, date, afib and
 * arr, plus an int mode. DataSaveActivity uses the id-less constructor for new rows, passing
 * "null_edit" as edit text and 0 or 1 as the mode. The id constructor holds every field and is
 * also used by deepCloneSelf to copy a row.
 */
package com.calrazo.microlifehomea;

public class DbItemDet {
    //private variables

    String _dnid;
    String _dndia;
    String _dnsys;
    String _dnpul;
    String _edittx;
    String _dndate;
    String _dnafib;
    String _dnarr;
    /**
     * 0 for usual-mode records and 1 for dia-mode records, as DataSaveActivity passes them.
     */
    int _datamode;
    // Constructor without id
    public DbItemDet(String rx_dia, String rx_sys, String rx_pul, String rx_where,  String rx_date,
                    String rx_AFIBstatus,String rx_ARRstatus, int i) { //i :0 default / 1 :dia
        // _dnid stays null here. An id is set only through the other constructor or setID.
        this._dndia = rx_dia;
        this._dnsys = rx_sys;
        this._dnpul = rx_pul;
        this._edittx = rx_where;
        this._dndate = rx_date;
        this._dnafib = rx_AFIBstatus;
        this._dnarr = rx_ARRstatus;
        this._datamode = i;
    }
    // Constructor with id
    public DbItemDet(String id, String dia, String sys, String pul,
                     String edittx, String date, String AFIB, String ARR, int data_mode){
        // Argument order differs from the other constructor only in that id comes first.
        this._dnid = id;
        // Assigns the eight values that follow id, and the mode, to the same fields as the id-less
        // constructor.
        this._dndia = dia;
        this._dnsys = sys;
        this._dnpul = pul;
        this._edittx = edittx;
        this._dndate = date;
        this._dnafib = AFIB;
        this._dnarr = ARR;
        this._datamode = data_mode;
    }

    protected DbItemDet deepCloneSelf(){

        // Copies each field through the id constructor. The fields are immutable Strings and an
        // int, so changing the copy through its setters leaves this object unchanged.
        DbItemDet entity = new DbItemDet(_dnid, _dndia, _dnsys, _dnpul, _edittx, _dndate, _dnafib, _dnarr, _datamode);

        return entity;
    }

    /*
    getters and setters for the record data
     */

    public String getID(){
        return this._dnid;
    }
    public void setID(String dnid){
        this._dnid = dnid;
    }

    public String getDia(){
        return this._dndia;
    }

    public void setDia(String dia){
        this._dndia = dia;
    }

    public String getSys(){
        return this._dnsys;
    }

    public void setSys(String sys){
        this._dnsys = sys;
    }

    public String getPul(){
        return this._dnpul;
    }

    public void setPul(String pul){
        this._dnpul = pul;
    }

    public String getDate(){
        return this._dndate;
    }

    public void setDate(String date){
        this._dndate = date;
    }

    public String getAfib(){
        return this._dnafib;
    }

    public void setAfib(String rx_afib){
        this._dnafib = rx_afib;
    }

    public String getArr(){
        return this._dnarr;
    }

    public void setArr(String rx_arr){
        this._dnarr = rx_arr;
    }

    public String getEdittx(){
        return this._edittx;
    }

    public void setEdittx(String edittx){
        this._edittx = edittx;
    }

    public int get_datamode(){
        return this._datamode;
    }

    public void set_datamode(int data_mode){
        this._datamode = data_mode;
    }

}
