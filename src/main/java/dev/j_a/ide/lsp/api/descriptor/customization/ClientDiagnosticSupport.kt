/*
 * Holds the overridable defaults that turn a language server Diagnostic into IntelliJ annotation
 * data: severity, highlight type, plain message, HTML tooltip, annotated text range and quick
 * fixes. Each method works on its own, so a subclass can replace any one of them and keep the
 * rest. The AnnotationBuilder methods return the builder so that their results can be chained. The
 * shared Default object gives the unchanged behaviour.
 */
package dev.j_a.ide.lsp.api.descriptor.customization

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

import dev.j_a.ide.lsp.api.LanguageServerConfiguration
import dev.j_a.ide.lsp.api.features.codeAction.LanguageServerActionAdapter
import dev.j_a.ide.lsp.api.features.codeAction.StaticLanguageServerIntention
import dev.j_a.ide.lsp.api.markup.MarkupEscaping
import dev.j_a.ide.lsp.api.navigation.LanguageServerNavigationService
import dev.j_a.ide.lsp.api.positionEncoding.PositionEncoding
import dev.j_a.ide.lsp.api.psi.LanguageServerPSI
import dev.j_a.ide.lsp.api.uri.DocumentUris
import dev.j_a.ide.lsp.lsp4j.LanguageServerComparators

import java.util.Comparator

import org.eclipse.lsp4j.Diagnostic
import org.eclipse.lsp4j.DiagnosticRelatedInformation
import org.eclipse.lsp4j.DiagnosticSeverity
import org.eclipse.lsp4j.DiagnosticTag

/**
 * Support for customization of language client diagnostics.
 */
open class ClientDiagnosticSupport {

    /**
     * Converts the [Diagnostic.getSeverity] to the [HighlightSeverity] IntelliJ value.
     */
    open fun toHighlightSeverity(severity: DiagnosticSeverity?): HighlightSeverity {
        return when (severity) {
            DiagnosticSeverity.Warning -> HighlightSeverity.WARNING
            DiagnosticSeverity.Information -> HighlightSeverity.INFORMATION
            DiagnosticSeverity.Hint -> HighlightSeverity.WEAK_WARNING
            // A missing severity is shown as an error.
            DiagnosticSeverity.Error, null -> HighlightSeverity.ERROR
        }
    }

    /**
     * Converts [Diagnostic.getTags] to the appropriate [ProblemHighlightType].
     *
     * [DiagnosticTag.Unnecessary] takes precedence over [DiagnosticTag.Deprecated].
     */
    open fun toHighlightType(diagnostic: Diagnostic): ProblemHighlightType? {
        // When the tag list is null, the function returns null at once, so the `with` block never
        // runs.
        return with(diagnostic.tags ?: return null) {
            when {
                // Unnecessary is checked first, so a diagnostic tagged both Unnecessary and
                // Deprecated is drawn like an unused symbol.
                contains(DiagnosticTag.Unnecessary) -> ProblemHighlightType.LIKE_UNUSED_SYMBOL
                contains(DiagnosticTag.Deprecated) -> ProblemHighlightType.LIKE_DEPRECATED
                else -> null
            }
        }
    }

    /**
     * Composes an annotation message for the [diagnostic].
     */
    open fun createMessage(diagnostic: Diagnostic): String {
        return diagnostic.getMessage()
    }

    /**
     * Composes a tooltip for the [diagnostic].
     * Links to the related information are resolved with [configuration].
     */
    open fun createHtmlTooltip(
        configuration: LanguageServerConfiguration<*>,
        diagnostic: Diagnostic
    ): String {
        val buff = StringBuilder()
        buff.append("<html>")

        buff.append(MarkupEscaping.escapeForHtml(diagnostic.getMessage()))

        // The code is an Either of a string or a number; get() gives whichever side is set, so a
        // numeric code 42 becomes "42".
        val diagnosticCode = diagnostic.getCode()?.get()?.toString()
        val diagnosticUrl = diagnostic.getCodeDescription()?.getHref()

        if (diagnosticCode != null) {
            if (diagnosticUrl != null) {
                // With code "E1" and an href, this appends " (<a href=...>E1</a>)" after the
                // message.
                buff.append(" (<a href=\"${MarkupEscaping.escapeForHtml(diagnosticUrl)}\">${MarkupEscaping.escapeForHtml(diagnosticCode)}</a>)")
            } else {
                buff.append(' ').append(MarkupEscaping.escapeForHtml(diagnosticCode))
            }
        } else {
            if (diagnosticUrl != null) {
                // With no code, the href itself serves as the link text.
                buff.append(" (<a href=\"${MarkupEscaping.escapeForHtml(diagnosticUrl)}\">${MarkupEscaping.escapeForHtml(diagnosticUrl)}</a>)")
            }
        }

        val relatedInformation = diagnostic.getRelatedInformation()
        if (!relatedInformation.isNullOrEmpty()) {
            // Related entries are sorted by location, so the tooltip order does not depend on the
            // order the server sent them in.
            for (info in relatedInformation.sortedWith(
                Comparator.comparing(DiagnosticRelatedInformation::getLocation, LanguageServerComparators.LocationComparator)
            )) {
                // The server URI is mapped through the configuration before the file name is taken
                // from it.
                val fileName = DocumentUris.getFileName(configuration.uriFromServer(info.getLocation().getUri()))
                val itemUrl = LanguageServerNavigationService.instance.createLink(info.getLocation(), configuration)
                buff.append("<br>")
                buff.append(
                    "<a href=\"$itemUrl\">$fileName (${PositionEncoding.logicalLine(info.getLocation().getRange().getStart())},${PositionEncoding.logicalColumn(info.getLocation().getRange().getStart())})</a>"
                )
                // The ": message" suffix is added only when the related message is not empty.
                if (!info.getMessage().isNullOrEmpty()) {
                    buff.append(": ")
                    buff.append(MarkupEscaping.escapeForHtml(info.getMessage()))
                }
            }
        }

        buff.append("</html>")
        return buff.toString()
    }

    /**
     * Defines the [TextRange] for the specified [diagnostic].
     * Take a look at the [com.intellij.lang.annotation.Annotator] specification for details about
     * the annotated text fragment boundaries.
     */
    open fun diagnosticTextRange(
        file: PsiFile,
        document: Document,
        wordSupport: ClientWordSelectionSupport,
        diagnostic: Diagnostic,
        diagnosticRange: TextRange
    ): TextRange {
        // A non-empty server range is kept as it is. Otherwise the range is widened to the word
        // (single-element files) or to the PSI leaf at its start offset.
        return when {
            !diagnosticRange.isEmpty -> diagnosticRange
            LanguageServerPSI.isSingleElementFile(file) -> wordSupport
                .expandToWord(document, diagnosticRange, file)

            else -> {
                file.findElementAt(diagnosticRange.startOffset)?.textRange
            }
        } ?: if (diagnosticRange.endOffset >= file.textLength) diagnosticRange else diagnosticRange.grown(1)
    }

    /**
     * Registers a quick fix for each of the [codeActions].
     */
    open fun registerQuickFixes(
        builder: AnnotationBuilder,
        diagnostic: Diagnostic,
        codeActions: List<LanguageServerActionAdapter>
    ): AnnotationBuilder {
        // withFix returns a builder, so each fix is chained onto the previous result; an empty
        // list returns the builder unchanged.
        var result = builder
        for (action in codeActions) {
            result = result.withFix(StaticLanguageServerIntention(action))
        }
        return result
    }

    /**
     * Helps to fine-tune the constructed annotation.
     */
    open fun postProcessAnnotation(builder: AnnotationBuilder, diagnostic: Diagnostic): AnnotationBuilder = builder

    /**
     * Controls workspace diagnostics behavior.
     * By default, workspace diagnostics are enabled only when there are neither pull nor push diagnostics.
     */
    open fun isWorkspaceDiagnosticsEnabled(
        pullDiagnostics: List<Diagnostic>,
        pushDiagnostics: List<Diagnostic>
    ): Boolean = pullDiagnostics.isEmpty() && pushDiagnostics.isEmpty()

    /**
     * A shared instance that keeps every default above.
     */
    object Default : ClientDiagnosticSupport()
}
