/*
 * Names the kinds of ECG measurement result, from none to a Glasgow result.
 */
package com.dallatec.entity.dictionary;

/**
 * ECG心电测量结果类型
 */
public enum EcgMacureResultEnum
{
    TYPE_NONE,
    TYPE_LOCAL_TRADITIONAL_RESULT,
    TYPE_LOCAL_HRV_RESULT,
    TYPE_LOCAL_AI,
    TYPE_NET_AI,
    TYPE_GLASGOW_RESULT
}
