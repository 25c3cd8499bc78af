// Stand-in for com.vivo.virtualbutton.service.MutexModel, the vendor virtual-button service's description
// of the screen band its floating button keeps clear (absent here). Only the members the code reads are
// here.
package com.vivo.virtualbutton.service;

public class MutexModel {
    public int mode;
    public int top;
    public int height;
}
