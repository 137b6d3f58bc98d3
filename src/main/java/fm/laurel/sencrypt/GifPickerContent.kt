/*
 * Renders a GIF search screen from three MutableState holders owned by the caller. Typing writes
 * straight into query, and this class never fetches anything. The body shows a spinner, an empty
 * message or a grid, chosen from loading and gifs. Tapping a tile passes that GifItem to onPick.
 */
package fm.laurel.sencrypt

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Content of the GIF picker: a search field above a three-column grid of results.
 */
internal class GifPickerContent(
    private val query: MutableState<String>,
    private val onPick: (GifItem) -> Unit,
    private val loading: MutableState<Boolean>,
    private val gifs: MutableState<List<GifItem>>,
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, for example
     * content(). Reading each state's value here makes the UI recompose whenever query, loading or
     * gifs changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .padding(12.dp),
        ) {
            // The field is controlled: it shows query.value and changes only because onValueChange
            // writes each edit back. Whoever else holds query sees every keystroke.
            OutlinedTextField(
                value = query.value,
                onValueChange = { q -> query.value = q },
                placeholder = { Text(text = "Search GIFs") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp))
            Spacer(modifier = Modifier.height(8.dp))
            // fillMaxSize makes the box take the space left below the field, so the spinner and
            // the empty message sit centred in that area.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner shows only while nothing has been loaded yet.
                if (loading.value && gifs.value.isEmpty()) {
                    CircularProgressIndicator()
                } else if (gifs.value.isEmpty()) {
                    // Reached when gifs is empty and loading is false, for example after a search
                    // that returned no results.
                    Text(
                        text = "No GIFs found",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    // Reached whenever gifs is non-empty, even while loading is true. Earlier
                    // results therefore stay on screen during a new search instead of being
                    // replaced by the spinner.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Each tile is square because of aspectRatio(1f) and cropped to fill that
                        // square. No key is passed, so tiles are tracked by position. clip comes
                        // before clickable, so the touch ripple stays inside the rounded corners.
                        items(
                            items = gifs.value,
                        ) { item ->
                            AsyncImage(
                                model = item.preview,
                                contentDescription = item.title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(1f)
                                    .clip(RoundedCornerShape(8.dp))
                                    .clickable { onPick(item) },
                                contentScale = ContentScale.Crop)
                        }
                    }
                }
            }
        }
    }
}
