package com.drabedex.sleepmusic.client;

/**
 * API接口契约信息 
 *
 */
public interface ApiContract {
}
