package com.bellenix.rtv.support.state;

/**
 * PttChannel이 확장하는 기본 인터페이스.
 */
public interface PttBase {
}
