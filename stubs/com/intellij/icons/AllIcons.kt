// Stand-in for the IntelliJ Platform: only the types and members this project calls, with plain behaviour.
package com.intellij.icons

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

private fun load(path: String): Icon = IconLoader.getIcon(path, AllIcons::class.java)

object AllIcons {
    object Actions {
        @JvmField val Colors = load("/actions/colors.svg")
    }

    object FileTypes {
        @JvmField val Any_type = load("/fileTypes/any_type.svg")
        @JvmField val Text = load("/fileTypes/text.svg")
    }

    object Nodes {
        @JvmField val Class = load("/nodes/class.svg")
        @JvmField val Constant = load("/nodes/constant.svg")
        @JvmField val EmptyNode = load("/nodes/emptyNode.svg")
        @JvmField val Enum = load("/nodes/enum.svg")
        @JvmField val Field = load("/nodes/field.svg")
        @JvmField val Folder = load("/nodes/folder.svg")
        @JvmField val Function = load("/nodes/function.svg")
        @JvmField val Interface = load("/nodes/interface.svg")
        @JvmField val Method = load("/nodes/method.svg")
        @JvmField val MethodReference = load("/nodes/methodReference.svg")
        @JvmField val Module = load("/nodes/module.svg")
        @JvmField val Package = load("/nodes/package.svg")
        @JvmField val Parameter = load("/nodes/parameter.svg")
        @JvmField val Property = load("/nodes/property.svg")
        @JvmField val Record = load("/nodes/record.svg")
        @JvmField val Template = load("/nodes/template.svg")
        @JvmField val TextArea = load("/nodes/textArea.svg")
        @JvmField val Type = load("/nodes/type.svg")
        @JvmField val Variable = load("/nodes/variable.svg")
    }
}
