/*
 * Holds the strings for one reading row in the save screen's list. DataSaveActivity builds one per
 * parsed record, and SaveDataAdapter receives the list. The constructor fills only the d-prefixed
 * systolic, diastolic, pulse and date fields. Every other field stays null until its setter is
 * called or it is assigned directly. All fields are public, so the getters and setters are not the
 * only way to reach them.
 */
package com.calrazo.microlifehomea;

public class DataFBPM {

    public String  mName,
                    uSYS,
                    uDia,
                    uPul,
                    uDate,
                    uArr,
                    uAfib,
                    dSys,
                    dDia,
                    dPul,
                    dDate,
                    dArr,
                    dAfib;


    /**
     * Usual-mode and dia-mode records from DataSaveActivity both come through this constructor, so
     * their values always land in dSys, dDia, dPul and dDate. The parameter names differ from the
     * fields, but each one maps one-to-one in the order shown.
     */
    public DataFBPM(String sysruler, String diaruler, String pularray, String dateTime ) {
        dSys = sysruler;
        dDia = diaruler;
        dPul = pularray;
        dDate = dateTime;


    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getuSYS() {
        return uSYS;
    }

    public void setuSYS(String uSYS) {
        this.uSYS = uSYS;
    }

    public String getuDia() {
        return uDia;
    }

    public void setuDia(String uDia) {
        this.uDia = uDia;
    }

    public String getuPul() {
        return uPul;
    }

    public void setuPul(String uPul) {
        this.uPul = uPul;
    }

    public String getuDate() {
        return uDate;
    }

    public void setuDate(String uDate) {
        this.uDate = uDate;
    }

    public String getuArr() {
        return uArr;
    }

    public void setuArr(String uArr) {
        this.uArr = uArr;
    }

    public String getuAfib() {
        return uAfib;
    }

    public void setuAfib(String uAfib) {
        this.uAfib = uAfib;
    }

    public String getdSys() {
        return dSys;
    }

    public void setdSys(String dSys) {
        this.dSys = dSys;
    }

    public String getdDia() {
        return dDia;
    }

    public void setdDia(String dDia) {
        this.dDia = dDia;
    }

    public String getdPul() {
        return dPul;
    }

    public void setdPul(String dPul) {
        this.dPul = dPul;
    }

    public String getdDate() {
        return dDate;
    }

    public void setdDate(String dDate) {
        this.dDate = dDate;
    }

    public String getdArr() {
        return dArr;
    }

    public void setdArr(String dArr) {
        this.dArr = dArr;
    }

    public String getdAfib() {
        return dAfib;
    }

    public void setdAfib(String dAfib) {
        this.dAfib = dAfib;
    }


}
