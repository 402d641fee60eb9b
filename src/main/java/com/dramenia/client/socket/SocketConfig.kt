/*
 * Top-level socket constants for heartbeat timing, loop limits and result codes.
 */
package com.dramenia.client.socket

/**
 * 服务器的心跳包时间
 */
val SERVER_HEART_TICK_TIME = 35 * 1000L;

/**
 * Evaluates to 5000 as a Long, one seventh of the server tick.
 */
val HEART_TICK_TIME = 5 * 1000L;

val MAX_WORKING_CIRCLE = 500;
val MAX_READING_CIRCLE = 10000;

val DEFAULT_SLEEP_TIME = 100;

val ERR_OK = 0;
val ERR_NO_CHANGED = -13;
