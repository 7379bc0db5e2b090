package com.bellenix.rtv.data.model;

public interface Marker2{
}
