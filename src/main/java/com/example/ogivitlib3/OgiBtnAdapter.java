/*
 * Backs a grid of square image buttons from two parallel arrays of drawable ids. The count follows
 * m_anResOff, and the cell at m_niSelected shows its m_anResOn image instead. The cell side stays
 * 120 until setDisplaySize supplies a window size.
 */
package com.example.ogivitlib3;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid of image buttons: m_anResOff[i], or m_anResOn[i] for the selected one, each a square a
 * quarter of the screen width wide.
 */
public class OgiBtnAdapter extends BaseAdapter
{
    Activity m_Activ = null;
    public int[] m_anResOff = {};
    /**
     * Must be at least as long as m_anResOff, because getView indexes it at the selected position.
     */
    public int[] m_anResOn = {};
    public int m_niSelected = 0;
    int m_nCellSize = 120;

    public OgiBtnAdapter(Activity i_Activ) { m_Activ = i_Activ; }

    public void setDisplaySize(int i_nWinW, int i_nWinH)
    {
        // The cell side is a quarter of the smaller window side: 1080 by 2340 gives 270. A
        // non-positive height falls back to the width, and a non-positive width keeps the previous
        // size.
        if (i_nWinW > 0) m_nCellSize = Math.min(i_nWinW, i_nWinH > 0 ? i_nWinH : i_nWinW) / 4;
    }

    /**
     * Only stores the index; nothing calls notifyDataSetChanged here, so the change shows when the
     * grid next redraws its cells.
     */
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
        View obCell = i_ConvertView;
        // Recycled cells are reused, so size and image are set on every call and a reused cell
        // never keeps its old look.
        if (obCell == null) obCell = m_Activ.getLayoutInflater().inflate(R.layout.grid_item2, i_Parent, false);
        ImageView obImage = (ImageView) obCell.findViewById(R.id.image_cell);
        obImage.getLayoutParams().width = m_nCellSize;
        obImage.getLayoutParams().height = m_nCellSize;
        obImage.setImageResource(i_niPos == m_niSelected ? m_anResOn[i_niPos] : m_anResOff[i_niPos]);
        return obCell;
    }
} // OgiBtnAdapter
