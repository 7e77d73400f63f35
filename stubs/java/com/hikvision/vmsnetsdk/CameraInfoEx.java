/*
 * Stand-in for the camera platform (a device and its vendor SDK, which are not served): a
 * camera's details, which the app only keeps.
 */
package com.hikvision.vmsnetsdk;

public class CameraInfoEx {
}
