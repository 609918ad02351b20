/*
 * Carries one file upload's type, target URL, extra parameters and local path as four strings;
 * nothing in the class assigns them, so each stays null unless set from outside, and toString
 * prints all four.
 */
package com.selvetix.group.model.handler.bean;

public class UploadFileBean {
    private String fileType;
    private String uploadUrl;
    private String uploadParams;
    private String filePath;//本地绝对地址

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public String getUploadParams() {
        return uploadParams;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public String toString() {
        return "UploadFileBean{" +
                "fileType='" + fileType + '\'' +
                ", uploadUrl='" + uploadUrl + '\'' +
                ", uploadParams='" + uploadParams + '\'' +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
