package com.ixmenex.common.model;

/**
 * Body of auth/login. DS_PASSWORD is what the app sends (it hashes it first).
 */
public class LoginRequest {
    public String CD_USER;
    public String DS_PASSWORD;

    public LoginRequest() {
    }

    public LoginRequest(String cdUser, String dsPassword) {
        CD_USER = cdUser;
        DS_PASSWORD = dsPassword;
    }
}
