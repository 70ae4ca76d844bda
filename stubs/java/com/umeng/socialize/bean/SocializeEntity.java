/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): what a finished share reports. */
package com.umeng.socialize.bean;

/**
 * Empty in this stub; Umeng's SocializeEntity carries data about the share.
 */
public class SocializeEntity {
}
