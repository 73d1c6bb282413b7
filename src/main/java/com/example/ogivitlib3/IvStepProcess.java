package com.example.ogivitlib3;

/**
 * Step report of a background process to its screen: step number, message and background colour.
 */
public interface IvStepProcess
{
    void stepProcess(int i_niStep, String i_sMsg, String i_sColorBG);
}
