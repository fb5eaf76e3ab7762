/*
 * Per-class borrowing summary, parsed by getClassesReport from each element of the bmReportV2
 * array. Field names match the JSON names, and the class is Serializable but has no table mapping.
 */
package com.valvivo.borrowmanagement.bean;

import java.io.Serializable;

public class ClassesInfo implements Serializable {

    @Override
    public String toString() {
        return "ClassesInfo{" +
                "cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +
                ", sumcnt=" + sumcnt +
                ", borrowcnt=" + borrowcnt +
                ", outcnt=" + outcnt +
                ", noncnt=" + noncnt +
                '}';
    }

    /**
     * Gson sets these package-private fields directly by reflection, so parsing does not depend on
     * the setters or the full constructor.
     */
    String cid;

    String cname;

    int sumcnt;

    int borrowcnt;

    int outcnt;

    int noncnt;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public int getSumcnt() {
        return sumcnt;
    }

    public void setSumcnt(int sumcnt) {
        this.sumcnt = sumcnt;
    }

    public int getBorrowcnt() {
        return borrowcnt;
    }

    public void setBorrowcnt(int borrowcnt) {
        this.borrowcnt = borrowcnt;
    }

    public int getOutcnt() {
        return outcnt;
    }

    public void setOutcnt(int outcnt) {
        this.outcnt = outcnt;
    }

    public int getNoncnt() {
        return noncnt;
    }

    public void setNoncnt(int noncnt) {
        this.noncnt = noncnt;
    }

    /**
     * No-argument constructor that Gson can use when it creates instances during parsing.
     */
    public ClassesInfo(){}
    public ClassesInfo(String cid, String cname, int sumcnt, int borrowcnt, int outcnt, int noncnt) {
        this.cid = cid;
        this.cname = cname;
        this.sumcnt = sumcnt;
        this.borrowcnt = borrowcnt;
        this.outcnt = outcnt;
        this.noncnt = noncnt;
    }
}
