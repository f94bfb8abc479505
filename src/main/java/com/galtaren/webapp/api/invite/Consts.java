package com.galtaren.webapp.api.invite;

/**
 * Environment flags and endpoints for the invites API; the flags are the values
 * InviteApiClient.setEnv maps to a base URL.
 */
public class Consts {

    /**
     * Flag for the live environment
     */
    public static final int LIVE_FLAG = 0;
    /**
     * Flag for the stage environment
     */
    public static final int STAGE_FLAG = 1;
    /**
     * Flag for the development environment
     */
    public static final int DEV_FLAG = 2;

    /**
     * Endpoint for the live invites api
     */
    public static final String ENV_LIVE = "https://i.app-host.example";
    /**
     * Endpoint for the invites stage api
     */
    public static final String ENV_STAGE = "https://dev.app-host.example/i";
    /**
     * Endpoint for the invites development api
     */
    public static final String ENV_DEV = "https://dev.app-host.example/i";

    /**
     * Paths are appended to the chosen base URL; InviteService prefixes all but the status path
     * with "/v1".
     */
    public static final String ENDPOINT_GET_INVITE_BY_IP = "/check/ip";
    public static final String ENDPOINT_GET_INVITE_BY_COOKIE = "/check/cookie";
    public static final String ENDPOINT_GET_STATUS = "/status";
    public static final String ENDPOINT_POST_INVITE_COMPLETED = "/invites/{invite_id}/complete";
    public static final String ENDPOINT_DELETE_INVITE = "/invites/{invite_id}";

    /**
     * Must match the {invite_id} placeholder in the two invite paths above.
     */
    public static final String PATH_INVITE = "invite_id";
}
