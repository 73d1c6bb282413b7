package com.example.diatrue;

/**
 * Admin login: the right admin password is stored, so isAdminMode() holds until it is disabled,
 * and MainSetAdmin1 opens.
 */
public class MainLogAdmin extends MainLogin
{
    public MainLogAdmin()
    {
        m_nLayout = R.layout.activity_log_admin;
        m_sTitle = " Admin Login";
        m_NextScreen = MainSetAdmin1.class;
    }

    @Override
    boolean storeIfRight(String i_sPSW)
    {
        String sOldPSW = m_Params.m_sSetPSW;
        m_Params.m_sSetPSW = i_sPSW;
        if (m_Params.isAdminMode()) return true;
        m_Params.m_sSetPSW = sOldPSW;
        return false;
    }
} // MainLogAdmin
