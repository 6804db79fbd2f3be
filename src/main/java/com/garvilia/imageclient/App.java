/*
 * Prints whether Caps Lock is currently on, as reported by the default AWT toolkit.
 */
package com.garvilia.imageclient;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

public class App 
{
    public static void main( String[] args )
    {
        
    	System.out.println(Toolkit.getDefaultToolkit()
    			.getLockingKeyState(KeyEvent.VK_CAPS_LOCK));

    	
    	
    	
    }
}
