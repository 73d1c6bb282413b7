package com.example.ogivitlib3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Grid of image buttons: m_anResOff[i], or m_anResOn[i] for the selected one.
 */
public class OgiBtnAdapter extends BaseAdapter
{
    Activity m_Activ = null;
    public int[] m_anResOff = {};
    public int[] m_anResOn = {};
    public int m_niSelected = 0;

    public OgiBtnAdapter(Activity i_Activ) { m_Activ = i_Activ; }

    public void setDisplaySize(int i_nWinW, int i_nWinH)
    {
        throw new UnsupportedOperationException("issue #6: OgiBtnAdapter.setDisplaySize");
    }

    public void selectItem(int i_niPos) { m_niSelected = i_niPos; }

    @Override
    public int getCount() { return m_anResOff.length; }
    @Override
    public Object getItem(int i_niPos) { return m_anResOff[i_niPos]; }
    @Override
    public long getItemId(int i_niPos) { return i_niPos; }
    @Override
    public View getView(int i_niPos, View i_ConvertView, ViewGroup i_Parent)
    {
        throw new UnsupportedOperationException("issue #6: OgiBtnAdapter.getView");
    }
} // OgiBtnAdapter
