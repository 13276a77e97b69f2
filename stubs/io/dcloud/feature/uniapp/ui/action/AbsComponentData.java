// Stand-in for the uni-app host's description of a component in the page.
package io.dcloud.feature.uniapp.ui.action;

public abstract class AbsComponentData {
}
