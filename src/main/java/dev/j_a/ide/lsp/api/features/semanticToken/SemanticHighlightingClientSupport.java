package dev.j_a.ide.lsp.api.features.semanticToken;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenModifier;
import dev.j_a.ide.lsp.api.semanticTokens.SemanticTokenType;
import java.util.List;
import java.util.Set;

/**
 * The semantic token types and modifiers that the client supports, and their colours.
 */
public interface SemanticHighlightingClientSupport {
    List<SemanticTokenType> getSupportedTokenTypes();

    List<SemanticTokenModifier> getSupportedTokenModifiers();

    /**
     * The text attributes of a token of type {@code token} with {@code modifiers}, or null to leave it uncoloured.
     */
    TextAttributesKey findTextAttributesWithModifiers(SemanticTokenType token, Set<SemanticTokenModifier> modifiers);
}
