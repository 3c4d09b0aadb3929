/*
 * Fragment-scoped subcomponent with no module of its own, so UploadService is injected only from
 * its parents' bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.file;

import com.fenvonia.ao.clean_architecture.data.file.upload.UploadService;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent
public interface UploadFileComponent {

    void inject(UploadService service);
}
