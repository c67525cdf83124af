/*
 * Computes great-circle distances with the haversine formula and returns them in the unit of the
 * radius given. The overloads without a radius use miles, and the Location overloads only pass
 * each point's latitude and longitude through to the coordinate form.
 */
package gov.ca.dmv.helper;

import android.location.Location;

/**
 * Great-circle distance calculations using the haversine formula.
 */
public class GeoCodeCalculator {

  /**
   * Approximate mean radii; they are not exact conversions of each other, since 3956 miles is
   * about 6366.6 km.
   */
  public static final double EARTH_RADIUS_IN_MILES = 3956;
  public static final double EARTH_RADIUS_IN_KILOMETERS = 6367;

  public static double toRadians(final double value) {
    return Math.PI / 180 * value;
  }

  public static double differenceInRadians(final double valueA,
      final double valueB) {
    return toRadians(valueA) - toRadians(valueB);
  }

  public static double getDistance(final double latitudeA, final double longitudeA, final double latitudeB,
      final double longitudeB, final double radius) {

    // Math.min(1, ...) clamps rounding error so that asin never receives a value above 1 for
    // nearly antipodal points. Example: from (0,0) to (0,1) the square-root term is sin(0.5°) ≈
    // 0.0087265, which gives 2·3956·0.0087266 ≈ 69.0 miles.
    return 2 * radius * Math.asin(Math.min(1, Math.sqrt(
        Math.pow(Math.sin(differenceInRadians(latitudeA, latitudeB) / 2), 2)
            + Math.cos(toRadians(latitudeA)) * Math.cos(toRadians(latitudeB))
                * Math.pow(
                    Math.sin(differenceInRadians(longitudeA, longitudeB) / 2),
                    2))));
  }

  public static double getDistance(final double latitudeA, final double longitudeA, final double latitudeB,
      final double longitudeB) {
    return getDistance(latitudeA, longitudeA, latitudeB, longitudeB, EARTH_RADIUS_IN_MILES);
  }

  public static double getDistance(final Location locationA, final Location locationB, final double radius) {
    return getDistance(locationA.getLatitude(), locationA.getLongitude(),
        locationB.getLatitude(), locationB.getLongitude(),
        radius);
  }

  public static double getDistance(final Location locationA, final Location locationB) {
    return getDistance(locationA.getLatitude(), locationA.getLongitude(), locationB.getLatitude(), locationB.getLongitude(), EARTH_RADIUS_IN_MILES);
  }

}
