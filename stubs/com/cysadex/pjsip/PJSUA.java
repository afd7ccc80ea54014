package com.cysadex.pjsip;

/**
 * Stand-in for the SIP stack's native binding.
 */
public class PJSUA {
}
