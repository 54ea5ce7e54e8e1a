/*
 * Declares a public class that has no fields or methods.
 */
package zj.health.fydr.ui;

public class IPackageStatsObserver {

}
