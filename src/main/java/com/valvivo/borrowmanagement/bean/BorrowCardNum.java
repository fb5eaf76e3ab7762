/*
 * Plain pair of a class name and an EstablishNum count. It has no table mapping and does not
 * implement Serializable, unlike the other beans.
 */
package com.valvivo.borrowmanagement.bean;

public class BorrowCardNum {

    @Override
    public String toString() {
        return "BorrowCardNum{" +
                "ClassName='" + ClassName + '\'' +
                ", EstablishNum='" + EstablishNum + '\'' +
                '}';
    }

    /**
     * Fields are package-private, so code in the bean package can read them without the getters.
     */
    String ClassName;

    int EstablishNum;

    public String getClassName() {
        return ClassName;
    }

    public int getEstablishNum() {
        return EstablishNum;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public void setEstablishNum(int establishNum) {
        EstablishNum = establishNum;
    }

    public BorrowCardNum(String className, int establishNum) {
        this.ClassName = className;
        this.EstablishNum = establishNum;
    }

    public BorrowCardNum(){}
}
