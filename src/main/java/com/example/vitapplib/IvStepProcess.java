package com.example.vitapplib;

/**
 * Implementers get initProcess first, stepProcess per step, then endProcess.
 */
public interface IvStepProcess
{
// Callbacks reporting the progress of a repeating process
//
void initProcess (int i_nAmount, String i_sComment); // start of the process
void endProcess  (int i_nAmount, String i_sComment); // end of the process
//
// One step of the repeating process
//
void stepProcess (int i_nAmount, String i_sComment);
} // end: class IvStepProcess ()
