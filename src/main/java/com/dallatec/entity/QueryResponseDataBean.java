/*
 * Carries a query-report response made of a string return code, a reason and a list of per-report
 * statuses. retCode starts as "1", so isSucceed returns false until a caller sets it to exactly
 * "0".
 */
package com.dallatec.entity;

import java.util.ArrayList;

//查询报告响应数据对象
public class QueryResponseDataBean {

    //返回码，0：成功，其它：失败
    private String retCode = "1";
    private String reason;
    /**
     * Starts as an empty list, so getData returns null only after setData(null).
     */
    private ArrayList<QueryStatus> data = new ArrayList<>();

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ArrayList<QueryStatus> getData() {
        return data;
    }

    public void setData(ArrayList<QueryStatus> data) {
        this.data = data;
    }

    public boolean isSucceed() {
        // Calling equals on the literal "0" means a null retCode yields false instead of throwing.
        if ("0".equals(retCode)) {
            return true;
        }
        return false;
    }

    //响应数据
    public class QueryStatus {
        //心电报告Id
        String ecgTestId;
        //心电报告Id对应状态
        int status;

        public String getEcgTestId() {
            return ecgTestId;
        }

        public void setEcgTestId(String ecgTestId) {
            this.ecgTestId = ecgTestId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
