/*
 * Maps a request path and a server error code to a user-facing message. Code -1, any path not
 * listed, and any code not listed for its path all yield the default fetch-failed message.
 */
package com.valvivo.borrowmanagement.utils;

public class ErrorMessages {


    public static String getErrorMessage(String path, int errorCode){

        String message = "获取数据失败";
        if(errorCode == -1){
            message = "获取数据失败";
        }else {
            // Paths must match exactly, and some cases start with a slash while others do not; a
            // caller passing "/borrowmanagement/bm_borrowbooks" gets the default message. A null
            // path throws, as a switch on a String does.
            switch (path){
                case "/borrowmanagement/bm_login":
                    // For example, path "/borrowmanagement/bm_login" with code 3 yields the
                    // wrong-password message, while code 4 keeps the default.
                    if(errorCode == 1) {
                        message = "帐号不存在";
                    } else if(errorCode == 2) {
                        message = "该帐号没有图书管理权限";
                    } else if(errorCode == 3) {
                        message = "密码不正确";
                    }
                    break;
                case "/borrowmanagement/bm_getcardinfo_v2":
                    if(errorCode == 1) {
                        message = "借阅卡不存在";
                    } else if(errorCode == 2) {
                        message = "该用户没有开通阅读服务";
                    }
                    break;
                case "borrowmanagement/bm_borrowbooks":
                    if(errorCode == 1) {
                        message = "图书不存在，或扫码不成功，建议手动输入";
                    } else if(errorCode == 4) {
                        message = "已经借阅了这本书，不能再次借阅";
                    } else if(errorCode == 5) {
                        message = "图书信息出错，请重新操作";
                    }
                    break;
                case "borrowmanagement/bm_returnbooks_v2":
                    if(errorCode == 1) {
                        message = "图书不存在，或扫码不成功，建议手动输入";
                    } else if(errorCode == 3) {
                        message = "用户借的不是这本书";
                    }
                    break;
                case "borrowmanagement/bm_damagebooks_v2":
                    if(errorCode == 1) {
                        message = "图书不存在，或扫码不成功，建议手动输入";
                    } else if(errorCode == 3) {
                        message = "用户借的不是这本书";
                    }
                    break;
                // These cases set nothing, so every code for these paths returns the default
                // message.
                case "/borrowmanagement/bm_getrecord":
                    break;
                case "borrowmanagement/bmReportNumSearch":
                    break;
                case "borrowmanagement/bmReportV2":
                    break;
                case "borrowmanagement/bmReportNumV2":
                    break;
                case "borrowmanagement/bmVipAdd":
                    break;
            }
        }
        return message;
    }

}
