package com.wellevel.hangou8prod;

import android.os.Bundle;

import com.solvador.command.MXPBaseActivity;

public class __Template__ extends MXPBaseActivity
{
	/** 
	 * 응용프로그램이 시작 될 때 최초로 호출되는 함수 
	 * @param savedInstanceState 기설정값을 제공 값이 없으면 null
	 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // All startup work is left to MXPBaseActivity; nothing is added here.
        super.onCreate(savedInstanceState);
    }
}
