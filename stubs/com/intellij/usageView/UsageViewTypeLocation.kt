// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.usageView

import com.intellij.psi.ElementDescriptionLocation

class UsageViewTypeLocation : ElementDescriptionLocation()
