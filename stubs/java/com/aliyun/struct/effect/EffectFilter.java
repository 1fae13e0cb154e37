// Plain stand-in for the Aliyun short-video SDK's filter effect (only named as a type).
package com.aliyun.struct.effect;

public class EffectFilter {
}
