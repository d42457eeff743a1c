package com.pelrovan.video_list;

/**
 * The video ads' identity, sent as token_identity when the list is fetched.
 */
public class VideoList {
    public static String identity = "";
}
