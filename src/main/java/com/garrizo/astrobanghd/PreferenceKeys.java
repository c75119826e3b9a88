/*
 * Declares string constants, grouped by setting and by the three levels Easy, Normal and Crazy;
 * each value spells its own constant name.
 */
package com.garrizo.astrobanghd;

public interface PreferenceKeys
{
  /**
   * As interface fields these are implicitly public, static and final, and any implementing class
   * can use them unqualified.
   */
  String PlayMusic       = "PlayMusic";
  String PlaySound       = "PlaySound";

  // best scores
  String BestScoreEasy   = "BestScoreEasy";
  String BestScoreNormal = "BestScoreNormal";
  String BestScoreCrazy  = "BestScoreCrazy";

  // num stages
  String NumStagesEasy   = "NumStagesEasy";
  String NumStagesNormal = "NumStagesNormal";
  String NumStagesCrazy  = "NumStagesCrazy";

  // num victories
  String NumVictories    = "NumVictories";

  // gun upgrade level
  String GunEasy         = "GunEasy";
  String GunNormal       = "GunNormal";
  String GunCrazy        = "GunCrazy";

  // armor upgrade level
  String ArmorEasy       = "ArmorEasy";
  String ArmorNormal     = "ArmorNormal";
  String ArmorCrazy      = "ArmorCrazy";

  // speed upgrade level
  String SpeedEasy       = "SpeedEasy";
  String SpeedNormal     = "SpeedNormal";
  String SpeedCrazy      = "SpeedCrazy";
}
